/*
 * Lists the .png photos found in DCIM/SnakeCamera/image and lets the user open, rename, delete or
 * multi-select them. Each time the host activity is created it refills the shared
 * MyApplication.listImage and hands that same list to AdapterImageList, so the adapter, the photo
 * viewer and the rename and delete handlers all work on one list. A tap sends the row index to
 * ShowPhotoActivity. A long press shows the four-action chooser from VideoListFragement. Selection
 * mode is turned on here through the adapter and the host's DeleteInter callback, and the host
 * ends it by calling deleteAll or cancleSelect.
 */
package com.evnedor.voltcraftsnakecamera.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evnedor.voltcraftsnakecamera.R;
import com.evnedor.voltcraftsnakecamera.ShowPhotoActivity;
import com.evnedor.voltcraftsnakecamera.Utils.MyApplication;
import com.evnedor.voltcraftsnakecamera.adapter.AdapterImageList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the photos under DCIM/SnakeCamera/image. The paths are kept in MyApplication.listImage,
 * which ShowPhotoActivity steps through.
 */
public class ImageListFragement extends Fragment {
    private ListView lv_imagelist;
    private AdapterImageList imageAdapter;
    /**
     * Same object as MyApplication.listImage, so a rename or delete made here changes the list
     * that ShowPhotoActivity indexes into.
     */
    private List<String> listImage;
    /**
     * Called with true when selection mode starts and with false when it ends or when the screen
     * is created.
     */
    private DeleteInter deleteInter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frage_imagelist, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setDeleteInter must be called before this point.
        deleteInter.isShowMenu(false);
        lv_imagelist = (ListView) getActivity().findViewById(R.id.lv_imagelist);
        listImage = MyApplication.listImage;
        // Clearing and refilling keeps the shared list object instead of replacing it, and a
        // second call does not add the paths twice.
        listImage.clear();
        listImage.addAll(getAllImagePath());
        // Thumbnails are kept in the memory cache and decoded as RGB_565, which takes 2 bytes per
        // pixel instead of 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageAdapter = new AdapterImageList(listImage, getActivity(), options);
        lv_imagelist.setAdapter(imageAdapter);
        lv_imagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ShowPhotoActivity.class);
                // The row position is also the index into listImage, because the adapter is built
                // on that list; tapping the second row sends 1.
                intent.putExtra("imindex", i);
                startActivity(intent);
            }
        });

        lv_imagelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // which is the index of the chosen item: 0 rename, 1 delete, 2 select several, 3
                // open the folder. The final i fixes the row that was long-pressed.
                VideoListFragement.showFileFunctions(ImageListFragement.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                renameFile(listImage.get(i), i);
                                break;
                            case 1:
                                deleteFile(listImage.get(i), i);
                                break;
                            case 2:
                                // Shows the rows' check boxes and asks the host to show the
                                // selection menu.
                                imageAdapter.setVisibility(true);
                                deleteInter.isShowMenu(true);
                                break;
                            case 3:
                                VideoListFragement.goToFile(ImageListFragement.this, listImage.get(i));
                                break;
                        }
                    }
                });
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    /**
     * Only .png files are picked up. A missing directory gives an empty list.
     */
    private List<String> getAllImagePath() {
        List<String> list = new ArrayList<>();
        File filephoto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SnakeCamera/image");
        if (filephoto.isDirectory()) {
            File[] files = filephoto.listFiles();
            // listFiles gives null when the folder cannot be read, e.g. without storage permission.
            for (File file : files != null ? files : new File[0]) {
                // The match is case-sensitive, so a file named a.PNG is left out.
                if (file.getName().endsWith(".png")) {
                    list.add(file.getAbsolutePath());
                }
            }
        }
        return list;
    }

    /**
     * The new name always gets ".png". An existing target only shows a toast.
     */
    private void renameFile(final String mFilename, final int position) {
        final EditText et = new EditText(getActivity());
        // Yes sits on the negative button and does the rename; No sits on the positive button,
        // whose null listener only closes the dialog.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.list_selectfun_rename)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(et).setNegativeButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name_new = et.getText().toString().trim();
                        // A blank or whitespace-only name closes the dialog without any change.
                        if (!name_new.equals("")) {
                            try {
                                File file = new File(mFilename);
                                // The file stays in its folder: renaming .../image/w10.png to
                                // "inside" gives .../image/inside.png.
                                File file2 = new File(file.getParent(), name_new + ".png");
                                if (file2.exists()) {
                                    Toast.makeText(getActivity(), R.string.file_rename_exists,
                                            Toast.LENGTH_LONG).show();
                                } else if (file.renameTo(file2)) {
                                    // Replacing at the same index keeps the row order and the
                                    // viewer's indices as they were.
                                    listImage.set(position, file2.getAbsolutePath());
                                    imageAdapter.notifyDataSetChanged();
                                }
                            } catch (SecurityException se) {
                                Toast.makeText(getActivity(), R.string.file_rename_failed,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                })
                .setPositiveButton(android.R.string.no, null).show();
    }

    private void deleteFile(final String mFilename, final int position) {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.file_delete)
                .setMessage(getString(R.string.file_delete_confirm))
                .setNegativeButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            // As in renameFile, the confirming action is the negative button.
                            public void onClick(DialogInterface dialog, int which) {
                                new File(mFilename).delete();
                                // Removal by index moves every later row up one, so a later tap's
                                // index still lines up with listImage.
                                listImage.remove(position);
                                imageAdapter.notifyDataSetChanged();
                            }
                        }).setPositiveButton(android.R.string.no, null)
                .show();
    }

    public interface DeleteInter {
        public void isShowMenu(boolean isShow);
    }

    /**
     * This is the host's menu callback. It must be set before onActivityCreated runs.
     */
    public void setDeleteInter(DeleteInter deleteInter) {
        this.deleteInter = deleteInter;
    }

    /**
     * Deletes the checked files after a confirmation. With nothing checked, selection mode is left
     * without asking.
     */
    public void deleteAll() {
        // getTempPaths holds the paths checked in the adapter.
        if (imageAdapter.getTempPaths().size() == 0) {
            cancleSelect();
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.file_delete)
                .setMessage(getString(R.string.file_deleteall))
                .setNegativeButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                for (String path : imageAdapter.getTempPaths()) {
                                    new File(path).delete();
                                    // Removal by path value rather than by index, so removing one
                                    // entry does not change which entries the later paths match.
                                    listImage.remove(path);
                                }
                                cancleSelect();
                            }
                        }).setPositiveButton(android.R.string.no, null)
                .show();
    }

    /**
     * Leaves selection mode without deleting anything.
     */
    public void cancleSelect() {
        // Hides the host's menu before turning off the check boxes.
        deleteInter.isShowMenu(false);
        imageAdapter.setVisibility(false);
    }
}
