/*
 * Hosts ErrorSubjectFragment in the screen's container.
 */
package com.pritarel.alphaeggprinter.ui.main.device.activity;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;

import app.errors.ErrorSubjectFragment;
import databinding.ActivityMyPrinterWorksBinding;

/**
 * 我的打印作品: the wrong-question records by subject, shown by ErrorSubjectFragment.
 */
public class MyPrinterWorksActivity extends BaseActivity<ActivityMyPrinterWorksBinding> {

    @Override
    public ActivityMyPrinterWorksBinding createBinding() {
        return ActivityMyPrinterWorksBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        // After recreation the fragment manager restores the fragment itself.
        if (firstCreate) {
            // Adding the fragment under its TAG lets it be found again with findFragmentByTag.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_my_printer_works, new ErrorSubjectFragment(), ErrorSubjectFragment.TAG)
                    .commit();
        }
    }
}
