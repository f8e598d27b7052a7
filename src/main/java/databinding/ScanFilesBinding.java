/*
 * Binds layout scan_files: two RadioGroups, a RecyclerView and two entry views, looked up once in
 * the private constructor. Unlike the bind-based classes here, inflate constructs the binding
 * directly, so this class offers no way to wrap a root inflated elsewhere.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout scan_files. */
public final class ScanFilesBinding implements BindingHolder {
    private final View rootView;
    public final RadioGroup rgScanFileMode;
    public final RecyclerView rvScanFiles;
    public final RadioGroup rgScanFiles;
    public final View qqEntry;
    public final View wechatEntry;

    private ScanFilesBinding(View rootView) {
        this.rootView = rootView;
        this.rgScanFileMode = rootView.findViewById(R.id.rg_scan_file_mode);
        this.rvScanFiles = rootView.findViewById(R.id.rv_scan_files);
        this.rgScanFiles = rootView.findViewById(R.id.rg_scan_files);
        // These two entry fields are looked up under ids with an ll_scan_files prefix that the
        // field names drop, so match them by id rather than by field name.
        this.qqEntry = rootView.findViewById(R.id.ll_scan_files_qq);
        this.wechatEntry = rootView.findViewById(R.id.ll_scan_files_wechat);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ScanFilesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ScanFilesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.scan_files, parent, false);
        // The null check means a true flag with no parent simply leaves the root unattached.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new ScanFilesBinding(root);
    }
}
