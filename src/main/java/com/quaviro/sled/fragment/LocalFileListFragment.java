/*
 * Lists the entries of one local directory, with directories first and then entries by name, and
 * turns each one into a FileBean. A file is dropped when it has an extension whose type does not
 * match the mime filter. The choice, send and upload actions put the file's details into an OK
 * result for the hosting activity and finish it; send and upload ask for confirmation first. An
 * optional listener receives selection and bind events and can take over the choice action by
 * returning true.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;

import com.quaviro.sled.adapter.FileListAdapter;
import com.quaviro.sled.bean.FileBean;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocalFileListFragment extends BaseListFragment {

    /**
     * When null, selection and bind events are not forwarded and the choice action always uses the
     * default result.
     */
    protected OnLocalFileListFragmentListener listener;

    protected void dealOperateBrowseType(FileBean bean) {
    }

    /**
     * Asks for confirmation, and the result is set only from the confirm callback. It marks
     * is_local true, while dealOperateChoiceType sends false with the same other extras.
     */
    protected void dealOperateSendMsgType(final FileBean bean) {
        new CommonDialog(this.getActivity()).showCommonDialog(UITools.getLocaleTextResource(R.string.send_file),
                UITools.getLocaleTextResource(R.string.if_send_file) + bean.getFile_name() + "？", new Method.Action1<String>() {
                    @Override
                    public void invoke(String s) {

                        Intent intent = new Intent();
                        intent.putExtra("is_local", true);
                        intent.putExtra("path", bean.getFile_path());
                        intent.putExtra("name", bean.getFile_name());
                        intent.putExtra("size", bean.getFile_size());
                        intent.putExtra("extension", FileUtil.getFileExtentions(bean.getFile_name()));
                        LocalFileListFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                        LocalFileListFragment.this.getActivity().finish();
                    }
                });
    }


    protected void dealOperateSaveType() {
    }

    protected void dealOperateLookType() {
    }

    protected void dealOperateChoiceType(FileBean bean) {
        // A listener that returns true consumes the choice, so no result is set and the activity
        // stays open.
        if(listener != null && listener.dealOperateChoiceType(bean))
            return;
        Intent intent = new Intent();
        intent.putExtra("is_local", false);
        intent.putExtra("path", bean.getFile_path());
        intent.putExtra("name", bean.getFile_name());
        intent.putExtra("size", bean.getFile_size());
        intent.putExtra("extension", FileUtil.getFileExtentions(bean.getFile_name()));
        LocalFileListFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
        LocalFileListFragment.this.getActivity().finish();
    }

    protected void dealOperateUpLoadType(FileBean bean) {
        showMakeSureUpLoadDialog(bean.getFile_path());
    }

    /**
     * The upload result carries only local_path, unlike the send and choice results.
     */
    private void showMakeSureUpLoadDialog(final String localPath) {
        String filename = FileUtil.fileName(localPath);
        new CommonDialog(this.getActivity()).showCommonDialog(UITools.getLocaleTextResource(R.string.upload_file),
                UITools.getLocaleTextResource(R.string.if_upload_this_file) + filename + "？", new Method.Action1<String>() {
                    @Override
                    public void invoke(String s) {
                        Intent intent = new Intent();
                        intent.putExtra("local_path", localPath);
                        LocalFileListFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                        LocalFileListFragment.this.getActivity().finish();
                    }
                });
    }

    @Override
    protected List<FileBean> initData(String path) {
        List<FileBean> data = new ArrayList<>();
        List<FileBean> files = new ArrayList<>();

        // A null or empty path gives an empty list without touching the filesystem.
        if (path != null && !path.equals("")) {
            File currentFile = new File(path);

            // File.listFiles returns null when the path is not a readable directory, so both the
            // sort and the loop are guarded.
            File[] listFiles = currentFile.listFiles();
            if (listFiles != null)
                // directories first, then by name
                Arrays.sort(listFiles, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {

                        // A directory against a file returns -1, so a folder "b" sorts before a
                        // file "a". Two entries of the same kind use case-sensitive String order,
                        // so "Z" comes before "a".
                        if (f1.isDirectory() && f2.isFile())
                            return -1;
                        if (f1.isFile() && f2.isDirectory())
                            return 1;
                        return f1.getName().compareTo(f2.getName());
                    }
                });
            if (listFiles != null && listFiles.length > 0) {
                for (File f : listFiles) {
                    // A null bean means the file failed the mime filter and is skipped.
                    FileBean bean = createFileBean(f, mime);
                    if (bean != null)
                        data.add(bean);
                }
            }
        }
        data.addAll(files);
        return data;
    }

    @Override
    protected void onFileBeanSelected(FileListAdapter.ViewHolder viewHolder, FileBean bean) {
        if(listener != null)
            listener.onFileBeanSelected(viewHolder, bean);
    }

    @Override
    protected void onBindView(FileListAdapter.ViewHolder mHolder, FileBean bean) {
        if(listener != null)
            listener.onBindView(mHolder, bean);
    }

    /**
     * Builds a bean from a File; a null return means the file is filtered out. The single date
     * string fills both the date and the time fields. Directories get type 0, no size, and are
     * never filtered. Files get type 1 and their length in bytes.
     */
    public static FileBean createFileBean(File f, String filterMime){
        FileBean bean = new FileBean();
        Date date = new Date(f.lastModified());
        String dateStr = DateUtil.dateToStr(date);
        bean.setFile_name(f.getName());
        bean.setFile_path(f.getPath());
        bean.setFile_date(dateStr);
        bean.setFile_time(dateStr);
        if (f.isDirectory()) {
            bean.setFile_type(0);
        } else {
            bean.setFile_size(f.length());
            bean.setFile_type(1);
            // With no filter, every file is kept.
            if (filterMime == null || filterMime.equals("")) {

            } else {
                if (f.getName().contains(".")) {
                    // The extension is the text after the last dot, so "report.tar.gz" gives "gz".
                    // A file with no dot is kept whatever the filter is.
                    String type = f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length());
                    // The file is kept only when FileUtil maps its extension to exactly the filter
                    // string.
                    if (FileUtil.FileType(type).equals(filterMime)) {
                    } else {
                        return null;
                    }
                } else {
                }
            }
        }

        return bean;
    }

    public void setOnLocalFileListFragmentListener(OnLocalFileListFragmentListener listener) {
        this.listener = listener;
    }

    public interface OnLocalFileListFragmentListener{
        void onFileBeanSelected(FileListAdapter.ViewHolder viewHolder, FileBean bean);

        void onBindView(FileListAdapter.ViewHolder mHolder, FileBean bean);

        boolean dealOperateChoiceType(FileBean bean);
    }
}
