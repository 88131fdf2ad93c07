/*
 * Collects an image answer as a list of URIs and shows it in a grid whose adapter reads the same
 * imageUris list that the fragment changes. The list is filled from restored state or from
 * answerList. To add an image, the add button or the trailing add cell calls openImagePicker,
 * which starts the picker's permission request. The picked image goes to onImagePicked, then to a
 * crop activity, and onActivityResult finally calls addImage. addImage and removeImage change the
 * list, call refreshViews to redraw it, and report the change through notifyAnswerSigned. In
 * editable mode the checks in openImagePicker, addImage and the adapter hold the list at six
 * entries.
 */
package com.fensatro.hdclass.common.ui.homework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.glide.GlideApp;
import com.fensatro.hdclass.common.ui.FragmentImagePicker;
import com.fensatro.hdclass.common.ui.FullscreenImageGalleryActivity;
import com.fensatro.hdclass.common.ui.ImagePickCallback;
import com.fensatro.hdclass.common.ui.model.AnswerLink;
import com.fensatro.hdclass.common.util.ImageCropUtils;

import java.util.ArrayList;

public class ImageAnswerFragment extends BaseAnswerFragment implements ImagePickCallback {

    private Button addImageButton;
    private RecyclerView imageRecycler;
    private ImageAnswerAdapter adapter;
    private FragmentImagePicker imagePicker;

    /**
     * The fragment and the adapter share this list, and the same object is returned by
     * getImageUris and written to the saved state.
     */
    private ArrayList<Uri> imageUris;//答案列表，非修改模式下无法修改

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homework_image_answer, container, false);
        addImageButton = rootView.findViewById(R.id.btn_add_image);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        imageRecycler = rootView.findViewById(R.id.rv_image);
        int columns = getResources().getInteger(R.integer.grid_item_homework_image_answer_columns);
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(getActivity(), columns, GridLayoutManager.VERTICAL, false);
        imageRecycler.setLayoutManager(gridLayoutManager);
        imageRecycler.setNestedScrollingEnabled(false);
        adapter = new ImageAnswerAdapter();
        imageRecycler.setAdapter(adapter);

        // The picker is created before anything else reads the Bundle, so restoreState can reload
        // what saveState wrote in onSaveInstanceState.
        imagePicker = FragmentImagePicker.create(this);
        imagePicker.setPickType(1);
        imagePicker.restoreState(savedInstanceState);
        // Saved URIs win, so edits made before a configuration change survive; answerList is read
        // only when no list was restored.
        if (savedInstanceState != null) {
            imageUris = savedInstanceState.getParcelableArrayList(KEY_IMAGE_URIS);
        }
        if (imageUris == null) {
            if (answerList != null && answerList.size() > 0) {
                //图片数据
                imageUris = new ArrayList<Uri>();
                // Entries with a null answerUrl are skipped, so the list can be shorter than
                // answerList.
                for (AnswerLink answerLink : answerList) {
                    if (answerLink.answerUrl != null) {
                        imageUris.add(Uri.parse(answerLink.answerUrl));
                    }
                }
            } else {
                imageUris = new ArrayList<>();
            }
        }
        return rootView;
    }

    /**
     * 检查权限并打开ImagePicker
     */
    private void openImagePicker() {
        // Does nothing in read-only mode or once six images are held; otherwise the picker's
        // permission request begins the pick.
        if (editable) {
            if (imageUris.size() != 6) {
                imagePicker.requestPermissions();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 10101 and 10102 are passed straight to the picker; a successful crop and a 10105
        // result each add one URI through addImage.
        switch (requestCode) {
            case 10101:
            case 10102:
                imagePicker.handleActivityResult(requestCode, resultCode, data);
                break;
            case ImageCropUtils.REQUEST_CROP_IMAGE:
                Uri resultUri = ImageCropUtils.getResultUri(requestCode, resultCode, data);
                if (resultUri != null) {
                    addImage(resultUri);
                }
                break;
            case 10105:
                // This result is added directly, without going through the crop step.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri imageUri = data.getData();
                    addImage(imageUri);
                }
                break;
        }
    }

    @Override
    public void onImagePicked(Uri imageUri) {
        // Each picked image goes to the crop activity first, and its result comes back as
        // REQUEST_CROP_IMAGE in onActivityResult.
        ImageCropUtils.startCrop(this, imageUri);
    }

    /**
     * 添加图片
     */
    private void addImage(Uri resultUri) {
        // Results arrive later from other activities, so editable and the six-image cap are
        // checked again here; a refused URI is silently dropped.
        if (editable && imageUris.size() != 6) {
            imageUris.add(resultUri);
            refreshViews();
            notifyAnswerSigned(true);
        }
    }

    /**
     * 删除图片
     */
    private void removeImage(int position) {
        // Positions outside the list are ignored, for example position 3 on a list of three
        // images.
        if (position >= 0 && position <= imageUris.size() - 1) {
            imageUris.remove(position);
            refreshViews();
            notifyAnswerSigned(true);
        }
    }

    /**
     * 返回当前输入的图片答案数据
     */
    public ArrayList<Uri> getImageUris() {
        // Returns the field itself, not a copy, so callers see later additions and removals.
        return imageUris;
    }

    private static final String KEY_IMAGE_URIS = "key_image_uris";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        imagePicker.saveState(outState);
        outState.putParcelableArrayList(KEY_IMAGE_URIS, imageUris);
    }

    /**
     * In editable mode an empty list shows the large add button in place of the grid. One image or
     * more shows the grid with its add cell and sends notifyEditable(true). Read-only mode shows
     * the grid even when it is empty.
     */
    private void refreshViews() {
        if (editable) {
            boolean isEmpty = imageUris.size() == 0;
            addImageButton.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            imageRecycler.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            notifyEditable(!isEmpty);
        } else {
            addImageButton.setVisibility(View.GONE);
            imageRecycler.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the layout matches imageUris and editable each time the
        // fragment comes back to the foreground.
        refreshViews();
    }

    /**
     * Type 0 cells show an image; type 1 is the trailing add cell.
     */
    private class ImageAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            int size = imageUris.size();
            if (editable) {
                // Editable lists get one extra add cell until six images are held: three images
                // give four cells, six images give six.
                return size == 6 ? size : size + 1;
            } else {
                return size;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (editable) {
                int size = imageUris.size();
                // Only the position just past the last image is the add cell: with three images,
                // position 3 is type 1 and positions 0 to 2 are type 0.
                return (size != 6) && (position >= size) ? 1 : 0;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder resultHolder;
            switch (viewType) {
                case 0: {
                    View rootView = inflater.inflate(R.layout.grid_item_homework_image_answer, parent, false);
                    resultHolder = new ImageAnswerHolder(rootView);
                    break;
                }
                case 1: {
                    View rootView = inflater.inflate(R.layout.grid_item_homework_image_add, parent, false);
                    resultHolder = new AddImageHolder(rootView);
                    break;
                }
                default:
                    // getItemViewType returns only 0 or 1, so any other value is an error.
                    throw new IllegalStateException("Unknown view type: " + viewType);
            }
            return resultHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0: {
                    final Uri imageUri = imageUris.get(position);
                    ImageAnswerHolder imageHolder = (ImageAnswerHolder) holder;
                    imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The gallery gets the whole list and the tapped index, so it can open
                            // on that image.
                            FullscreenImageGalleryActivity.start(getActivity(), imageUris, position);
                        }
                    });
                    // GlideApp.with ties the load to this fragment's lifecycle.
                    GlideApp.with(ImageAnswerFragment.this)
                            .load(imageUri)
                            .into(imageHolder.imageView);
                    imageHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeImage(position);
                        }
                    });
                    // Delete is offered only in editable mode, like the add cell.
                    imageHolder.deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
                    break;
                }
                case 1: {
                    AddImageHolder addHolder = (AddImageHolder) holder;
                    addHolder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImagePicker();
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Finds the image view and delete button of a type 0 cell.
     */
    private static class ImageAnswerHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public Button deleteButton;

        public ImageAnswerHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_answer);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }
    }

    /**
     * Finds the button of the type 1 add cell.
     */
    private static class AddImageHolder extends RecyclerView.ViewHolder {

        public ImageButton addButton;

        public AddImageHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btn_add);
        }
    }
}
