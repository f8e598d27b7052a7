/*
 * Wraps the lp_seek_su_cai layout with references to a results RecyclerView, an action label, a
 * text field and the view with id emptyLayout. inflate creates the tree and then delegates to
 * bind. bind also accepts a tree that was inflated elsewhere, and the private constructor performs
 * each lookup once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.binding.BindingHolder;

/** View binding of layout lp_seek_su_cai. */
public final class LpSeekSuCaiBinding implements BindingHolder {

    @NonNull
    private final View rootView;

    @NonNull
    public final RecyclerView resultsRecycler;

    @NonNull
    public final TextView searchActionText;

    @NonNull
    public final EditText searchEdit;

    @NonNull
    public final View emptyLayout;

    /**
     * The four lookups run once; later code reads these fields instead of searching the hierarchy
     * again.
     */
    private LpSeekSuCaiBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.resultsRecycler = rootView.findViewById(R.id.resultsRecycler);
        this.searchActionText = rootView.findViewById(R.id.searchActionText);
        this.searchEdit = rootView.findViewById(R.id.searchEdit);
        this.emptyLayout = rootView.findViewById(R.id.emptyLayout);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LpSeekSuCaiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LpSeekSuCaiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while keeping attachToRoot false gives the root parent-derived layout
        // params without attaching it.
        View root = inflater.inflate(R.layout.lp_seek_su_cai, parent, false);
        // Attaching requires both the flag and a non-null parent.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LpSeekSuCaiBinding bind(@NonNull View rootView) {
        return new LpSeekSuCaiBinding(rootView);
    }
}
