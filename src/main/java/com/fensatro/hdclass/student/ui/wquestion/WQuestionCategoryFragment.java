/*
 * Lists wrong-question categories of one type in a grid, and tapping a category opens its question
 * list. The type comes from the arguments set by newInstance. Type 0 also allows deletion by long
 * press; any other type only gets a different empty message. Each onUserVisible callback runs a
 * tag query, and onUserInvisible disposes it. The categories field, which the adapter and click
 * handlers read directly, is replaced by each result before the grid is notified.
 */
package com.fensatro.hdclass.student.ui.wquestion;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatro.hdclass.common.ui.LazyLoadFragment;
import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.database.DatabaseRx;
import com.fensatro.hdclass.student.database.entity.ResourceTag;
import com.fensatro.hdclass.student.ui.notebook.NoteGridView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.CompletableObserver;
import io.reactivex.functions.Consumer;

public class WQuestionCategoryFragment extends LazyLoadFragment {

    /**
     * Category type read from the arguments. With 0, long press can delete; any other value only
     * changes the empty text and leaves deletion off.
     */
    private int type;

    private NoteGridView gridView;

    private CategoryAdapter adapter;

    /**
     * Shared by the click handlers and the adapter. It starts empty, so getItemCount is 0 before
     * the first load. After that, each query result replaces it rather than changing it in place.
     */
    private List<ResourceTag> categories;

    /**
     * Current load, kept so onUserInvisible can dispose it before a later visibility starts a new
     * one.
     */
    private Disposable loadSubscription;

    /**
     * The type goes into the arguments bundle rather than a field, so it is restored with the
     * fragment when the system recreates it.
     */
    public static WQuestionCategoryFragment newInstance(int type) {
        Bundle args = new Bundle();
        WQuestionCategoryFragment fragment = new WQuestionCategoryFragment();
        args.putInt("arg_wquestion_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the bundle set by newInstance; a fragment built any other way has no arguments
        // here.
        type = getArguments().getInt("arg_wquestion_type");
        gridView = new NoteGridView(getContext());
        categories = new ArrayList<>();
        adapter = new CategoryAdapter();
        gridView.setRecyclerViewAdapter(adapter);
        gridView.setOnItemClickListener(new NoteGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes whichever list categories holds when the click arrives.
                ResourceTag category = categories.get(position);
                WQuestionListActivity.start(getContext(), category);
            }
        });
        // only the user's own categories can be deleted
        if (type == 0) {
            gridView.setEmptyTextViewText(getString(R.string.my_wquestion_empty));
            gridView.setOnItemLongClickListener(new NoteGridView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, final int position) {
                    DialogUtils.showConfirmDialog(getContext(), R.string.delete_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row is read when the dialog is confirmed, not when the long
                            // press happened, so it comes from the list categories holds at that
                            // moment.
                            ResourceTag category = categories.get(position);
                            // Only a failure gets feedback. The grid's contents change only when
                            // onUserVisible loads again.
                            DatabaseRx.deleteTags(getContext(), category)
                                    .subscribe(new CompletableObserver() {
                                        @Override
                                        public void onSubscribe(Disposable disposable) {}

                                        @Override
                                        public void onError(Throwable t) {
                                            ToastUtils.makeToast(getContext(), R.string.delete_failed);
                                        }

                                        @Override
                                        public void onComplete() {}
                                    });
                        }
                    });
                }
            });
        } else {
            gridView.setEmptyTextViewText(getString(R.string.clazz_wquestion_empty));
        }
        return gridView;
    }

    @Override
    protected void onUserVisible() {
        // With no user info nothing is queried, and the grid keeps whatever state it already had.
        StudentInfoBean studentInfo = App.getUserInfo();
        if (studentInfo != null) {
            loadSubscription = DatabaseRx.getTags(getContext(), studentInfo.studentId, type)
                    .subscribe(new Consumer<List<ResourceTag>>() {
                        @Override
                        public void accept(List<ResourceTag> categoryList) {
                            // The field is replaced before notifyDataSetChanged so the adapter
                            // binds the new rows. A null or empty result switches to the empty
                            // text instead.
                            categories = categoryList;
                            if (categories == null || categories.size() == 0) gridView.showEmptyText();
                            else {
                                gridView.showRecycler();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onUserInvisible() {
        // Disposing stops a pending query from writing into categories while the fragment is
        // hidden; the next onUserVisible starts a fresh one.
        RxSchedulers.dispose(loadSubscription);
        loadSubscription = null;
    }

    private static class CategoryViewHolder extends NoteGridView.ClickableViewHolder {
        public TextView titleView;
        public ImageView backgroundView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            backgroundView = itemView.findViewById(R.id.iv_note_bg);
        }
    }

    private class CategoryAdapter extends NoteGridView.BaseGridAdapter<CategoryViewHolder> {
        private int[] backgrounds;

        public CategoryAdapter() {
            // Seven drawables, reused in order by item position.
            backgrounds = new int[] {
                    R.drawable.bg_entry_class,
                    R.drawable.bg_entry_homework,
                    R.drawable.bg_entry_archive,
                    R.drawable.bg_entry_note_book,
                    R.drawable.bg_entry_wq_book,
                    R.drawable.bg_entry_screen_recorder,
                    R.drawable.bg_entry_settings
            };
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public CategoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_note_category, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void bindItem(CategoryViewHolder holder, int position) {
            ResourceTag category = categories.get(position);
            holder.titleView.setText(category.getName());
            // cycle through the backgrounds
            int background = position % backgrounds.length;
            // With seven backgrounds, position 9 gives 9 % 7 = 2, the archive drawable. Positions
            // 0 to 6 each get a different one.
            holder.backgroundView.setBackgroundResource(backgrounds[background]);
        }
    }
}
