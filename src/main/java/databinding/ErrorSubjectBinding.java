/*
 * Inflates the error_subject layout and holds two lists, one of subject tabs and one of errors,
 * each paired with an empty-state view. Instances come only from inflate. Callers decide whether
 * each list or its empty view is shown.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout error_subject. */
public final class ErrorSubjectBinding implements BindingHolder {

    private final View rootView;
    public final RecyclerView subjectRecycler;
    public final RecyclerView errorRecycler;
    public final View emptyErrorView;
    public final View emptySubjectView;

    /**
     * The field names differ from the ids: subjectRecycler is error_subject_tabs and errorRecycler
     * is error_subject_list. The empty views follow the same tabs and list pairing.
     */
    private ErrorSubjectBinding(View rootView) {
        this.rootView = rootView;
        this.subjectRecycler = rootView.findViewById(R.id.error_subject_tabs);
        this.errorRecycler = rootView.findViewById(R.id.error_subject_list);
        this.emptyErrorView = rootView.findViewById(R.id.error_subject_list_empty);
        this.emptySubjectView = rootView.findViewById(R.id.error_subject_tabs_empty);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ErrorSubjectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ErrorSubjectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the layout root for the constructor to search.
        View root = inflater.inflate(R.layout.error_subject, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ErrorSubjectBinding(root);
    }
}
