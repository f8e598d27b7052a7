/*
 * Shows error records grouped by subject, with a horizontal list of subjects above the errors of
 * the selected subject, newest first. initData loads subjects and errors from DrawTableDao2 on a
 * worker thread and files each error into errorMap under its subject name. refreshErrorList then
 * runs on the UI thread through scheduleRefresh and copies the selected bucket into currentErrors,
 * the list behind errorAdapter. String[] events from other screens add or rename subjects and add,
 * delete, edit or move errors; each path that finds its target ends by refreshing at the affected
 * subject. subjectList, allErrors, errorMap and currentErrors are shared by all these paths and
 * are changed in place.
 */
package app.errors;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.ErrorTable;
import com.pritarel.alphaeggprinter.bean.SubjectTable;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.main.device.adapter.DeviceAdapter;
import com.pritarel.alphaeggprinter.ui.printer.adapter.ErrorSubjectAdapter;
import com.pritarel.alphaeggprinter.ui.printer.errors.PrinterFtErrorSetActivity;
import com.pritarel.alphaeggprinter.ui.printer.errors.PrinterFtErrorUpdateActivity;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.customviews.ItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.ErrorSubjectBinding;

/**
 * 错误记录
 */
public class ErrorSubjectFragment extends BaseFragment<ErrorSubjectBinding> implements ItemClickListener {
    public static final String TAG = "PtFuncsOneFragment";
    /**
     * Backing list of subjectAdapter, so it is refilled with clear/addAll rather than replaced.
     */
    private List<SubjectTable> subjectList;
    private DeviceAdapter subjectAdapter;
    private ErrorSubjectAdapter errorAdapter;
    /**
     * The same ErrorTable objects are also held in the errorMap buckets, so changing a field on
     * one is seen through both.
     */
    private List<ErrorTable> allErrors;//所有的错误记录
    /**
     * Backing list of errorAdapter, rebuilt from one errorMap bucket on every refresh.
     */
    private List<ErrorTable> currentErrors;//当前科目的错误记录
    private int currentPosition = 0;//当前错误科目下标
    /**
     * Subject name to that subject's errors. A name with no key here shows no errors, even when
     * allErrors holds some with that name.
     */
    private Map<String, List<ErrorTable>> errorMap = new HashMap<>();

    @Override
    public ErrorSubjectBinding createBinding(LayoutInflater inflater, ViewGroup viewGroup) {
        return ErrorSubjectBinding.inflate(inflater, viewGroup, false);
    }

    @Override
    public void initView() {
        // Registration lets onEventMainThread receive events, and onDestroy undoes it.
        EventBus.getDefault().register(this);

        subjectList = new ArrayList<>();
        binding.subjectRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        subjectAdapter = new DeviceAdapter(getActivity(), subjectList);
        binding.subjectRecycler.setAdapter(subjectAdapter);
        subjectAdapter.setItemClickListener(this);

        binding.errorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        currentErrors = new ArrayList<>();
        allErrors = new ArrayList<>();
        // The adapter keeps this list object, which is why later code only mutates currentErrors.
        errorAdapter = new ErrorSubjectAdapter(getActivity(), currentErrors);
        // errorAdapter and subjectAdapter share this listener, and onItemClick tells them apart by
        // the clicked view's id.
        errorAdapter.setItemClickListener(this);
        binding.errorRecycler.setAdapter(errorAdapter);
    }

    @Override
    @SuppressLint("CheckResult")
    public void bindListeners() {
        clicks(R.id.iv_pt_funcs_one_set)
                .subscribe(aVoid -> openActivity(PrinterFtErrorSetActivity.class));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The database reads run off the UI thread, and the view is only touched later through
        // scheduleRefresh.
        ThreadUtils.execute(() -> {
            List<SubjectTable> subjects = DrawTableDao2.getAllSubjects();
            if (subjects != null && subjects.size() > 0) {
                subjectList.clear();
                subjectList.addAll(subjects);
                for (int i = 0; i < subjectList.size(); i++) {
                    // One empty bucket per subject name. Two subjects with the same name end up
                    // sharing the single bucket put last.
                    errorMap.put(subjectList.get(i).getErrorSubjectName(), new ArrayList<ErrorTable>());
                }
            }
            List<ErrorTable> errors = DrawTableDao2.getAllErrors();
            if (errors != null && errors.size() > 0) {
                allErrors.clear();
                allErrors.addAll(errors);

                for (int i = 0; i < allErrors.size(); i++) {// 遍历所有的错误记录
                    // 没有科目名称的记录归入第一个科目
                    if(TextUtils.isEmpty(allErrors.get(i).getErrorSubjectName()) && !subjectList.isEmpty()){
                        // Renamed before the bucket look-up below, so it is shown under that subject.
                        allErrors.get(i).setErrorSubjectName(subjectList.get(0).getErrorSubjectName());

                        // The new subject name is written back to storage, so the record is
                        // already filed on the next load.
                        DrawTableDao2.save(allErrors.get(i));
                    }
                    // An error whose name matches no subject stays in allErrors but is listed
                    // under no subject.
                    if (errorMap.containsKey(allErrors.get(i).getErrorSubjectName())) {
                        errorMap.get(allErrors.get(i).getErrorSubjectName()).add(allErrors.get(i));
                    }
                }
            }
            // Always opens on the first subject, even when no subjects or errors were found.
            scheduleRefresh(0);
        });
    }

    /**
     * 添加科目
     */
    private void addSubject() {
        // The whole subject list is reloaded, and then only the first name missing from errorMap
        // gets a bucket, so each event handles one new subject.
        List<SubjectTable> subjects = DrawTableDao2.getAllSubjects();
        if (subjects != null && subjects.size() > 0) {
            subjectList.clear();
            subjectList.addAll(subjects);
            for (int i = 0; i < subjectList.size(); i++) {
                if (!errorMap.containsKey(subjectList.get(i).getErrorSubjectName())) {
                    errorMap.put(subjectList.get(i).getErrorSubjectName(), new ArrayList<ErrorTable>());
                    break;
                }
            }
        }
        // Selects the last subject, which is the one just added if the query returns it last.
        scheduleRefresh(subjectList.size() - 1);
    }

    /**
     * 科目名称改变
     * @param oldName
     * @param newName
     */
    private void renameSubject(String oldName, String newName) {
        // Stays 0 when no subject matches or a subject is deleted, so the refresh then falls back
        // to the first subject.
        int position = 0;
        if (!TextUtils.isEmpty(oldName) && !TextUtils.isEmpty(newName)) {//修改科目名称
            if (!subjectList.isEmpty()) {//修改当前消息实体类中科目名称
                for (int i = 0; i < subjectList.size(); i++) {
                    // Only the first subject with oldName is renamed.
                    if (subjectList.get(i).getErrorSubjectName().equals(oldName)) {
                        position = i;
                        subjectList.get(position).setErrorSubjectName(newName);
                        break;
                    }
                }
            }
            // Emptied here and refilled by the refresh at the end of this method.
            currentErrors.clear();//清空当前科目错误记录
            if (!allErrors.isEmpty()) {
                for (int i = 0; i < allErrors.size(); i++) {//修改全部错误记录中的科目名称
                    if (allErrors.get(i).getErrorSubjectName().equals(oldName)) {
                        allErrors.get(i).setErrorSubjectName(newName);
                    }
                }
            }
            if (errorMap.containsKey(oldName)) {
                // The same list object moves to the new key (and stays when the name is unchanged),
                // and its errors already carry newName from the loop above.
                errorMap.put(newName, errorMap.remove(oldName));
            }
        } else {
            // An empty newName means the subject was deleted. Its errors stay in allErrors but
            // lose their bucket, so they are no longer listed.
            if (!TextUtils.isEmpty(oldName) && TextUtils.isEmpty(newName)) {//删除科目
                if (!subjectList.isEmpty()) {
                    for (int i = 0; i < subjectList.size(); i++) {
                        if (subjectList.get(i).getErrorSubjectName().equals(oldName)) {
                            subjectList.remove(i);
                            break;
                        }
                    }
                }
            }
            if (errorMap.containsKey(oldName)) {
                errorMap.remove(oldName);
            }
        }
        scheduleRefresh(position);
    }

    /**
     * 添加错误记录
     */
    private void addErrorEntity(String[] object) {
        // object[1] is the new error's id as a decimal string, and a value that is not a number
        // makes parseLong throw. This method runs on a worker thread.
        ErrorTable errorEntity = DrawTableDao2.getErrorById(Long.parseLong(object[1]));
        if (errorEntity != null) {
            allErrors.add(errorEntity);
            int position = 0;
            for (int i = 0; i < subjectList.size(); i++) {
                // Only the first subject with the error's name gets its count updated and saved.
                if (errorEntity.getErrorSubjectName().equals(subjectList.get(i).getErrorSubjectName())) {
                    SubjectTable subjectEntity = subjectList.get(i);
                    // Recounted from the table (the saving screen has counted the new error already).
                    subjectEntity.setErrorSubjectNum(DrawTableDao2.countErrorsBySubject(errorEntity.getErrorSubjectName()));
                    DrawTableDao2.save(subjectEntity);
                    break;
                }
            }
            if (errorMap.containsKey(errorEntity.getErrorSubjectName())) {
                errorMap.get(errorEntity.getErrorSubjectName()).add(errorEntity);
            }
            // No refresh happens when the error's subject is not in subjectList.
            for (int i = 0; i < subjectList.size(); i++) {
                if (subjectList.get(i).getErrorSubjectName().equals(errorEntity.getErrorSubjectName())) {
                    position = i;
                    scheduleRefresh(position);
                    break;
                }
            }
        }
    }

    /**
     * Callers may be on any thread, so the view update is always posted to the UI thread.
     */
    private void scheduleRefresh(int position) {
        // A worker may finish after the fragment has left its activity; there is nothing to show then.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> refreshErrorList(position));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // A click on a subject tab selects that subject, and any other click opens the clicked
        // error in the editor.
        if (view.getId() == R.id.sucai_title_tips_view) {
            currentPosition = position;
            scheduleRefresh(position);
        } else {
            getActivity().startActivity(new Intent(getActivity(), PrinterFtErrorUpdateActivity.class));
            // The error is taken at click time and posted sticky 50 ms after the editor is started,
            // so the editor gets it even when it subscribes later.
            ErrorTable error = currentErrors.get(position);
            getHandler().postDelayed(() -> {
                EventBus.getDefault().postSticky(error
                );
            }, 50);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * 刷新错误列表
     */
    private void refreshErrorList(int position) {
        // The adapter is notified right after clearing, so it never shows rows from the previous
        // subject.
        currentErrors.clear();
        errorAdapter.notifyDataSetChanged();

        if (!allErrors.isEmpty() && !subjectList.isEmpty()) {
            // position must index subjectList whenever both lists are non-empty.
            String currentSubject = subjectList.get(position).getErrorSubjectName();
            if (!TextUtils.isEmpty(currentSubject)) {
                if (errorMap.containsKey(currentSubject) && !errorMap.get(currentSubject).isEmpty()) {
                    // The bucket's entries are copied, so the sort below reorders only
                    // currentErrors and not the bucket.
                    currentErrors.addAll(errorMap.get(currentSubject));
                }
            }
        }

        if (currentErrors.isEmpty()) {
            binding.errorRecycler.setVisibility(View.GONE);
            binding.emptyErrorView.setVisibility(View.VISIBLE);
        } else {
            // Sorts by errorSubjectTime, largest first: times 100, 300, 200 become 300, 200, 100.
            // Long.compare avoids the overflow a subtraction could hit.
            Collections.sort(currentErrors, (o1, o2) -> Long.compare(o2.getErrorSubjectTime(), o1.getErrorSubjectTime()));

            binding.emptyErrorView.setVisibility(View.GONE);
            binding.errorRecycler.setVisibility(View.VISIBLE);
        }

        if (subjectList.isEmpty()) {
            binding.emptySubjectView.setVisibility(View.VISIBLE);
            binding.subjectRecycler.setVisibility(View.GONE);
        } else {
            binding.emptySubjectView.setVisibility(View.GONE);
            binding.subjectRecycler.setVisibility(View.VISIBLE);
        }

        // Compared with the old selection before currentPosition is updated below, so the subject
        // highlight is only redrawn when the selection changes.
        if (position != currentPosition) {
            subjectAdapter.selectPosition(position);
            subjectAdapter.notifyDataSetChanged();
        }

        errorAdapter.notifyDataSetChanged();
        currentPosition = position;
        // Keeps the selected subject tab on screen.
        binding.subjectRecycler.scrollToPosition(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in initView, so no events are delivered to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * object[0] is the action key, and the following entries are its arguments as strings. Keys
     * must equal the senders' strings exactly. Adding errors runs on a worker thread, while the
     * remaining actions (adding and renaming subjects too, as they change the listed subjects) run
     * here on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] object) {
        // The subject list itself is reloaded from storage in addSubject, so this event needs no
        // arguments.
        if ("ERROR_SUBJECTS_ADD".equals(object[0])) {//添加科目
            addSubject();
        } else if ("ERROR_SUBJECTS_CHANGE".equals(object[0])) {//重命名科目名称
            // object[1] is the current name and object[2] the new one, and an empty new name
            // deletes the subject.
            String oldName = object[1];
            String newName = object[2];
            renameSubject(oldName, newName);
        } else if ("com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorEditActivity.DO_ADD_ERROR_ENTITY"
                .equals(object[0])) {//添加错误记录
            // object is captured as is and read on the worker thread.
            ThreadUtils.execute(() -> addErrorEntity(object));
        } else if ("com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateActivity.DELETE_ERROR_SUB"
                .equals(object[0])) {//删除错误记录
            // errorSubjectTime acts as the error's key here, and only the first error with that
            // time is removed.
            long errorSubTime = Long.parseLong(object[1]);
            int position = 0;
            for (int i = 0; i < allErrors.size(); i++) {
                if (errorSubTime == allErrors.get(i).getErrorSubjectTime()) {
                    ErrorTable errorEntity = allErrors.get(i);
                    // Removed by object identity from both allErrors and its bucket, so the two
                    // stay in step.
                    allErrors.remove(errorEntity);
                    errorMap.get(errorEntity.getErrorSubjectName()).remove(errorEntity);
                    DrawTableDao2.deleteErrorByTime(errorSubTime);
                    for (int j = 0; j < subjectList.size(); j++) {
                        if (errorEntity.getErrorSubjectName().equals(subjectList.get(j).getErrorSubjectName())) {
                            SubjectTable subject = subjectList.get(j);
                            // The count is taken from the bucket after the removal. For example, a
                            // bucket of 3 saves a count of 2.
                            subject.setErrorSubjectNum(errorMap.get(errorEntity.getErrorSubjectName()).size());
                            DrawTableDao2.save(subject);
                            position = j;
                            scheduleRefresh(position);
                            break;
                        }
                    }
                    break;
                }
            }
        } else if ("om.vson.lexie.activity.Printer.PrinterFtErrorUpdateActivity.UPDATE_ERROR_OTHER"
                .equals(object[0])) {//编辑其他信息
            // object[2] holds the new text. The change is made only in memory, because nothing
            // here saves it.
            long errorSubTime = Long.parseLong(object[1]);
            int positionSub = 0;
            for (int i = 0; i < allErrors.size(); i++) {
                if (errorSubTime == allErrors.get(i).getErrorSubjectTime()) {
                    allErrors.get(i).setErrorSubjectMore(object[2]);
                    for (int j = 0; j < subjectList.size(); j++) {
                        if (allErrors.get(i).getErrorSubjectName().equals(subjectList.get(j).getErrorSubjectName())) {
                            positionSub = j;
                            scheduleRefresh(positionSub);
                            break;
                        }
                    }
                    break;
                }
            }
        } else if ("om.vson.lexie.activity.Printer.PrinterFtErrorUpdateActivity.UPDATE_ERROR_PIC"
                .equals(object[0])) {//编辑拍图记录
            // Only the first error with this time triggers a refresh of its subject.
            long errorSubTime = Long.parseLong(object[1]);
            int positionPic = 0;
            for (int i = 0; i < allErrors.size(); i++) {
                if (errorSubTime == allErrors.get(i).getErrorSubjectTime()) {
                    errorAdapter.refreshItem(i);
                    for (int j = 0; j < subjectList.size(); j++) {
                        if (allErrors.get(i).getErrorSubjectName().equals(subjectList.get(j).getErrorSubjectName())) {
                            positionPic = j;
                            scheduleRefresh(positionPic);
                            break;
                        }
                    }
                    break;
                }
            }
        } else if ("com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateActivity.CHANGE_ERROR_SUBJECT_NAME"
                .equals(object[0])) {//修改错误记录所属科目
            // object[1] is the error's time, object[2] the subject it moves to and object[3] the
            // subject it leaves.
            long errorSubTime = Long.parseLong(object[1]);
            String currentSub = object[2];
            String oldSub = object[3];
            int positionCurrent = 0;
            for (int i = 0; i < allErrors.size(); i++) {
                if (errorSubTime == allErrors.get(i).getErrorSubjectTime()) {
                    allErrors.get(i).setErrorSubjectName(currentSub);
                    errorMap.get(oldSub).remove(allErrors.get(i));
                    // The same object moves between buckets, so allErrors needs no change beyond
                    // the new name.
                    errorMap.get(currentSub).add(allErrors.get(i));
                    boolean newSaved = false;
                    boolean oldSaved = false;
                    // Both subjects' counts are recounted from their buckets in one pass. The loop
                    // stops once both have been saved. For example, moving one error from a bucket
                    // of 4 to a bucket of 1 saves 3 and 2.
                    for (int j = 0; j < subjectList.size(); j++) {
                        SubjectTable subjectEntity = subjectList.get(j);
                        if (currentSub.equals(subjectEntity.getErrorSubjectName())) {
                            subjectEntity.setErrorSubjectNum(errorMap.get(currentSub).size());
                            DrawTableDao2.save(subjectEntity);
                            newSaved = true;
                        }
                        if (oldSub.equals(subjectEntity.getErrorSubjectName())) {
                            subjectEntity.setErrorSubjectNum(errorMap.get(oldSub).size());
                            DrawTableDao2.save(subjectEntity);
                            oldSaved = true;
                        }
                        if (newSaved && oldSaved) {
                            break;
                        }
                    }
                    break;
                }
            }
            // Selects the destination subject even when no error with that time was found.
            for (int i = 0; i < subjectList.size(); i++) {
                if (currentSub.equals(subjectList.get(i).getErrorSubjectName())) {
                    positionCurrent = i;
                    scheduleRefresh(positionCurrent);
                    break;
                }
            }
        }
    }
}
