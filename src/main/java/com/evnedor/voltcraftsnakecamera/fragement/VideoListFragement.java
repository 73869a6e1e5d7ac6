/*
 * Lists the .mp4 videos in DCIM/SnakeCamera/video. A tap opens a video in an external player, and
 * a long press offers rename, delete, multi-select or opening the folder. onActivityCreated either
 * copies the cached MyApplication.listBean, or scans the folder and starts a thread that fills in
 * thumbnails and posts refreshes through handler. listBean is the list the adapter draws from;
 * deletions change it under its own lock and then copy it into MyApplication.listBean.
 * Multi-select uses the adapter's selection mode: deleteMoreFile enters it, deleteAll or
 * cancleSelect leaves it, and deleteInter tells the host to show or hide its menu.
 */
package com.evnedor.voltcraftsnakecamera.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evnedor.voltcraftsnakecamera.R;
import com.evnedor.voltcraftsnakecamera.Utils.MyApplication;
import com.evnedor.voltcraftsnakecamera.Utils.VideoImageBean;
import com.evnedor.voltcraftsnakecamera.adapter.AdapterVideoList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoListFragement extends Fragment {
    private static final String TAG = "ContentValues";
    private ListView lv_videolist;
    private AdapterVideoList videoAdapter;
    private List<String> listVideo;
    private List<VideoImageBean> listBean;
    private View view;
    /**
     * Host callback that shows or hides the host's selection menu.
     */
    private ImageListFragement.DeleteInter deleteInter;
    /**
     * Filled only by getAllVideoPath3 called with false, and read by it when called with true.
     */
    private List<String> videoPath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frage_videolist, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with the host menu hidden; setDeleteInter must already have been called, because
        // deleteInter is used directly here.
        deleteInter.isShowMenu(false);
        videoPath = new ArrayList<>();
        // Looked up through the activity, so the list must be in the activity's view tree once
        // this fragment's view is attached.
        lv_videolist = (ListView) getActivity().findViewById(R.id.lv_videolist);
        listBean = new ArrayList<>();
        // When the cache is empty, the paths are shown first. A background thread then adds
        // thumbnails into the same bean objects, posting a refresh for each file. Changes to
        // listBean hold its lock.
        if(MyApplication.listBean == null ||MyApplication.listBean.size() <= 0)
        {
            listBean = getAllVideoPath();
            videoAdapter = new AdapterVideoList(listBean, getActivity());
            lv_videolist.setAdapter(videoAdapter);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadVideoThumbnails(true,listBean);
                    synchronized (listBean) {
                        // Only an empty cache is filled, so the beans are not appended a second
                        // time when the cache was filled in the meantime.
                        if(MyApplication.listBean.size() == 0)
                            MyApplication.listBean.addAll(listBean);
                    }
                }
            }).start();
        }else {
            // The new list holds the cached beans, so removing rows from it leaves the cache as it
            // is until a deletion rewrites the cache explicitly.
            listBean.addAll(MyApplication.listBean);
            videoAdapter = new AdapterVideoList(listBean, getActivity());
            lv_videolist.setAdapter(videoAdapter);
        }
        lv_videolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(listBean.get(i) != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(listBean.get(i).getPath())), "video/*");
                    startActivity(intent);
                }
            }
        });

        lv_videolist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                showFileFunctions(VideoListFragement.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the index into the item array of showFileFunctions, so these
                        // cases must follow that array's order.
                        switch (which) {
                            case 0:
                                // i is the pressed position, captured when the menu opened.
                                renameFile(listBean.get(i).getPath(), i);
                                break;
                            case 1:
                                deleteFile(listBean.get(i).getPath(), i);
                                break;
                            case 2:
                                deleteMoreFile();
                                break;
                            case 3:
                                goToFile(VideoListFragement.this, listBean.get(i).getPath());
                                break;
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * The long-press choices of the video and image lists. onPick gets 0 rename, 1 delete,
     * 2 select several, 3 open folder.
     */
    static void showFileFunctions(Fragment fragment, DialogInterface.OnClickListener onPick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(fragment.getString(R.string.list_selectfun));
        final String[] items = new String[]{fragment.getString(R.string.list_selectfun_rename),
                fragment.getString(R.string.list_selectfun_delect),
                fragment.getString(R.string.list_selectfun_delectmore),
                fragment.getString(R.string.list_selectfun_gotosd)};
        builder.setItems(items, onPick);
        // The cancel listener does nothing, because AlertDialog closes itself when a button is
        // pressed.
        builder.setNegativeButton(fragment.getString(R.string.text_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Scans only the folder's direct children and keeps names ending in lowercase .mp4, e.g.
     * clip.mp4 but not clip.MP4. Each bean gets a path and no image, and rows follow the order
     * listFiles returns, which is not sorted.
     */
    private List<VideoImageBean> getAllVideoPath() {
        List<VideoImageBean> list = new ArrayList<>();
        File filephoto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SnakeCamera/video");
        if (filephoto != null && filephoto.isDirectory()) {
            File[] files = filephoto.listFiles();
            // listFiles gives null when the folder cannot be read, e.g. without storage permission.
            for (File file : files != null ? files : new File[0]) {
                String absolutePath = file.getAbsolutePath();
                if (absolutePath.endsWith(".mp4")) {
                    Log.d(TAG, "扫描到的视频地址= " + absolutePath);
                    VideoImageBean bean = new VideoImageBean();
                    bean.setPath(absolutePath);
                    list.add(bean);
                }
            }

        }
        return list;
    }

    /**
     * Created together with the fragment, so it handles messages on the looper of the constructing
     * thread; the thumbnail thread posts here and does not touch the ListView itself.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Codes 1 and 2 act the same way: they create and attach the adapter if there is none,
            // and otherwise redraw the rows from the beans.
            switch (message.what) {
                case 1:
                    if (videoAdapter == null) {
                        videoAdapter = new AdapterVideoList(listBean, getActivity());
                        lv_videolist.setAdapter(videoAdapter);
                    } else {
                        videoAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    if (videoAdapter == null) {
                        videoAdapter = new AdapterVideoList(listBean, getActivity());
                        lv_videolist.setAdapter(videoAdapter);
                    } else {
                        videoAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run as well.
            return false;
        }
    });

    /**
     * Runs off the main thread. Each video bean of a copy of the list gets a representative frame,
     * so rows deleted or renamed meanwhile stay as they are. A null list returns null.
     * With isShowPhoto false, nothing changes.
     */
    private List<VideoImageBean> loadVideoThumbnails(boolean isShowPhoto,List<VideoImageBean> lists) {
        if(lists == null)
            return null;
        List<VideoImageBean> beans;
        synchronized (lists) {
            beans = new ArrayList<>(lists);
        }
        // Works on the copy, so removals on the main thread do not shift indices here; a bean
        // removed in the meantime can still get a bitmap that is no longer shown.
        for (int i = 0; i < beans.size(); i++) {
            if(beans.get(i) !=null) {
                VideoImageBean bean = beans.get(i);
                String path = bean.getPath();
                // The extension test is case-sensitive and accepts more types than the folder
                // scan, which admits only .mp4.
                if (path.endsWith(".mp4") || path.endsWith(".avi")
                        || path.endsWith(".mov")) {
                    if (isShowPhoto) {
                        Log.d(TAG, "扫描到的视频地址= " + path);
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            // setDataSource throws for an unreadable or unsupported file; the
                            // catch logs it, and the row keeps no picture.
                            mmr.setDataSource(path);
                            Bitmap bitmap = mmr.getFrameAtTime();
                            if (bitmap != null) {
                                bean.setImage(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // release sits in its own try and runs after both success and failure, so
                        // the retriever is released either way.
                        try {
                            mmr.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Posts one redraw per video, whether or not a frame was found, so with 5
                        // videos there are 5 redraws and pictures appear one by one.
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        }
        // Returns the list passed in, not the copy.
        return lists;
    }
    /**
     * Works in two passes. false scans the folder for .mp4, .avi and .mov, records each path in
     * videoPath and returns beans without images. true builds new beans with a frame for every
     * recorded path, so it returns only what earlier false passes recorded.
     */
    private List<VideoImageBean> getAllVideoPath3(boolean isShowPhoto) {
        List<VideoImageBean> list = new ArrayList<>();
        File filephoto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SnakeCamera/video");
        if (!isShowPhoto) {
            if (filephoto != null && filephoto.isDirectory()) {
                File[] files = filephoto.listFiles();
                for (File file : files != null ? files : new File[0]) {
                    String path = file.getAbsolutePath();
                    VideoImageBean bean = new VideoImageBean();
                    if(path.endsWith(".mp4") || path.endsWith(".avi")
                            || path.endsWith(".mov")) {
                        videoPath.add(path);
                        bean.setPath(path);
                        list.add(bean);
                    }
                }
            }
        } else {
            for (int jj = 0; jj < videoPath.size(); jj++) {
                String path = videoPath.get(jj);
                VideoImageBean bean = new VideoImageBean();
                Log.d(TAG, "解析视频地址= " + path);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(path);
                    // -1 leaves the choice of time to the retriever, which returns a frame it
                    // considers representative.
                    Bitmap bitmap = mmr.getFrameAtTime(-1);
                    if (bitmap != null) {
                        bean.setImage(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bean.setPath(path);
                list.add(bean);
            }
        }
        return list;
    }

    static void goToFile(Fragment fragment, String mFilename) {

        File file = new File(mFilename);
        File parentFlie = new File(file.getParent());
        Intent intent = new Intent();
        intent.setDataAndType(Uri.fromFile(parentFlie), "file/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivity(intent);
    }

    private void renameFile(final String mFilename, final int position) {
        // The field starts empty, and the user types only the new base name.
        final EditText et = new EditText(getActivity());
        et.setText("");
        // The rename runs from the negative button, which is labelled yes; the positive button,
        // labelled no, has no listener and only closes the dialog.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.list_selectfun_rename)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(et).setNegativeButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String name_new = et.getText().toString().trim();
                        // Blank or whitespace-only input closes the dialog without renaming.
                        if (name_new != null && !name_new.trim().equals("")) {
                            try {
                                // 新文件
                                File file = new File(mFilename);
                                // The new name always gets .mp4: entering clip for /x/a.mp4 gives
                                // /x/clip.mp4.
                                File file2 = new File(file.getParent(), name_new.trim() + ".mp4");

                                // 已存在
                                if (file2.exists()) {
                                    Toast.makeText(getActivity(), R.string.file_rename_exists,
                                            Toast.LENGTH_LONG).show();
                                } else if (file.renameTo(file2)) {
                                    // 重命名
                                    listBean.get(position).setPath(file.getParent() + "/" + name_new.trim() + ".mp4");
                                    // Reached only when renameTo succeeds; when it returns false,
                                    // the bean keeps its old path and no message appears.
                                    videoAdapter.notifyDataSetChanged();
                                }
                            } catch (SecurityException se) {
                                // A SecurityException from exists or renameTo shows a failure
                                // toast and leaves the list unchanged.
                                Toast.makeText(getActivity(),
                                        R.string.file_rename_failed, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                })
                .setPositiveButton(android.R.string.no, null).show();
    }

    private void deleteFile(final String mFilename, final int position) {
        // As in renameFile, the negative button labelled yes confirms and the positive button
        // labelled no cancels.
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.file_delete)
                .setMessage(
                        getString(R.string.file_delete_confirm))
                .setNegativeButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    File file = new File(mFilename);
                                    // The file is deleted only if it is readable and present, and
                                    // the result of delete is ignored; the row is removed in
                                    // either case.
                                    if (file.canRead() && file.exists()) {
                                        file.delete();
                                    }
                                    // The lock keeps the thumbnail thread's copy and cache write
                                    // from interleaving with this removal; the cache is then
                                    // replaced by the remaining beans.
                                    synchronized (listBean) {
                                        listBean.remove(position);
                                        MyApplication.listBean.clear();
                                        MyApplication.listBean.addAll(listBean);
                                    }
                                    videoAdapter.notifyDataSetChanged();
                                } catch (Exception e) {

                                }
                            }
                        }).setPositiveButton(android.R.string.no, null)
                .show();

    }
    /**
     * Enters selection mode with an empty selection and asks the host to show its menu; deleteAll
     * or cancleSelect ends the mode.
     */
    private void deleteMoreFile() {

        videoAdapter.setVisibility(true);
        deleteInter.isShowMenu(true);

    }
    public interface DeleteInter {
        public void isShowMenu(boolean isShow);
    }

    public void setDeleteInter(ImageListFragement.DeleteInter deleteInter) {
        this.deleteInter = deleteInter;
    }

    /**
     * With nothing selected, this only leaves selection mode. Otherwise, after confirmation, it
     * deletes each selected file, removes its bean from listBean with List.remove(Object), leaves
     * the mode and rewrites the cache. For example, with beans A, B and C where B and C are
     * ticked, listBean and the cache both end as [A].
     */
    public void deleteAll() {
        if (videoAdapter.getTempBeans().size() == 0) {
            videoAdapter.setVisibility(false);
            deleteInter.isShowMenu(false);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.file_delete)
                .setMessage(
                        getString(R.string.file_deleteall))
                .setNegativeButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    File file = null;
                                    // Reads the adapter's own selection list, which still holds
                                    // the ticked beans at this point.
                                    List<VideoImageBean> beans = videoAdapter.getTempBeans();
                                    for (int i = 0; i < beans.size(); i++) {
                                        file = new File(beans.get(i).getPath());
                                        if (file.canRead() && file.exists()) {
                                            file.delete();
                                        }
                                        // Each removal takes the lock separately, so the thumbnail
                                        // thread can take its copy between removals.
                                        synchronized (listBean) {
                                            listBean.remove(beans.get(i));
                                        }

                                    }
                                    deleteInter.isShowMenu(false);
                                    // The list in beans is not cleared here. It is emptied only
                                    // when selection mode is entered again.
                                    videoAdapter.setVisibility(false);
                                    synchronized (listBean) {
                                        MyApplication.listBean.clear();
                                        MyApplication.listBean.addAll(listBean);
                                    }
                                    videoAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                }
                            }
                        }).setPositiveButton(android.R.string.no, null)
                .show();
    }

    /**
     * Leaves selection mode and hides the host menu; the selected beans stay in the adapter until
     * selection mode is entered again.
     */
    public void cancleSelect() {
        deleteInter.isShowMenu(false);
        videoAdapter.setVisibility(false);
        videoAdapter.notifyDataSetChanged();
    }
}
