/*
 * Shows the signed-in student's note categories in a grid, loaded through DatabaseRx and opened
 * into NoteListActivity on tap. newInstance stores the note type in the arguments, and
 * onCreateView reads it back before it builds the grid, its adapter and its listeners. The notes
 * field is shared by the adapter, the click listeners and the load callback, which replaces it on
 * each load. onUserVisible starts that load and onUserInvisible disposes it. Only note type 0 gets
 * long-press deletion behind a confirmation dialog.
 */
package com.fensatro.hdclass.student.ui.notebook;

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
import com.fensatro.hdclass.student.database.entity.NoteCategory;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class NotebookFragment extends LazyLoadFragment {
    private NoteGridView noteGrid;
    private CategoryAdapter adapter;
    /**
     * Swapped for a whole new list on each load, and never edited in place; the adapter and the
     * click listeners read this field when they run, so they always see the latest list.
     */
    private List<NoteCategory> notes;
    /**
     * Set in onUserVisible and disposed and cleared in onUserInvisible, so a hidden fragment gets
     * no updates.
     */
    private Disposable loadSubscription;
    /**
     * Passed to the category query; 0 also turns on long-press delete and the "my note" empty
     * text, while any other value uses the push empty text.
     */
    private int noteType;

    public static NotebookFragment newInstance(int noteType) {
        Bundle args = new Bundle();
        NotebookFragment fragment = new NotebookFragment();
        // This key must match the one read in onCreateView.
        args.putInt("arg_note_type", noteType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Assumes the fragment was built through newInstance; getArguments() is not checked for
        // null.
        noteType = args.getInt("arg_note_type");

        noteGrid = new NoteGridView(getContext());
        // Starts empty so getItemCount returns 0 until the first load arrives.
        notes = new ArrayList<>();
        adapter = new CategoryAdapter();
        noteGrid.setRecyclerViewAdapter(adapter);
        noteGrid.setOnItemClickListener(new NoteGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The position indexes whatever list notes holds when the tap happens.
                NoteCategory category = notes.get(position);
                NoteListActivity.start(getContext(), category);
            }
        });
        if (noteType == 0) {
            noteGrid.setEmptyTextViewText(getString(R.string.my_note_empty));
            noteGrid.setOnItemLongClickListener(new NoteGridView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View itemView, final int position) {
                    // Long-press deletion is only wired for note type 0; other types get no
                    // long-click listener.
                    int msgId = R.string.delete_confirm;
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            NoteCategory category = notes.get(position);
                            // The single category is wrapped in a one-element array for the batch
                            // delete call; the onSubscribe and onComplete callbacks do nothing, so
                            // any change to the grid has to come from the load subscription.
                            DatabaseRx.deleteNoteCategories(getContext(), new NoteCategory[]{category}).subscribe(new CompletableObserver() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                }
                                @Override
                                public void onError(Throwable throwable) {
                                    // Failure is only reported as a toast; the list is left as it
                                    // was.
                                    ToastUtils.makeToast(getContext(), R.string.delete_failed);
                                }
                                @Override
                                public void onComplete() {
                                }
                            });
                        }
                    };
                    DialogUtils.showConfirmDialog(getContext(), msgId, listener);
                }
            });
        } else {
            noteGrid.setEmptyTextViewText(getString(R.string.push_note_empty));
        }

        return noteGrid;
    }

    @Override
    protected void onUserVisible() {
        StudentInfoBean user = App.getUserInfo();
        // With no user signed in, no query runs and the grid keeps its current state.
        if (user != null) {
            loadSubscription = DatabaseRx.getNoteCategories(getContext(), user.studentId, noteType).subscribe(new Consumer<List<NoteCategory>>() {
                @Override
                public void accept(List<NoteCategory> categories) {
                    // notifyDataSetChanged below works because the adapter reads this same field
                    // rather than a copy of it.
                    notes = categories;
                    // A null result and an empty list both show the empty text instead of the
                    // grid.
                    if (notes == null || notes.size() == 0) {
                        noteGrid.showEmptyText();
                    } else {
                        noteGrid.showRecycler();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected void onUserInvisible() {
        RxSchedulers.dispose(loadSubscription);
        // Cleared after disposing so no stale reference is kept until the next onUserVisible.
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
        /**
         * Seven drawables that bindItem picks from in turn, by position.
         */
        private int[] backgrounds = new int[] {
                R.drawable.bg_entry_class,
                R.drawable.bg_entry_homework,
                R.drawable.bg_entry_archive,
                R.drawable.bg_entry_note_book,
                R.drawable.bg_entry_wq_book,
                R.drawable.bg_entry_screen_recorder,
                R.drawable.bg_entry_settings
        };

        @Override
        public int getItemCount() {
            // Counts the fragment's current notes list, so it follows each reassignment in the
            // load callback.
            return notes.size();
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemViewHolder only ever returns a CategoryViewHolder.
            bindItem((CategoryViewHolder)holder, position);
        }

        public void bindItem(CategoryViewHolder holder, int position) {
            NoteCategory category = notes.get(position);
            holder.titleView.setText(category.getName());
            // cycle through the background images
            int idx = position % backgrounds.length;
            // With seven backgrounds, position 9 gives 9 % 7 = 2, so the ninth-index item uses
            // bg_entry_archive, the same as position 2.
            holder.backgroundView.setBackgroundResource(backgrounds[idx]);
        }

        public CategoryViewHolder createItemView(ViewGroup parent, int type) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the RecyclerView attaches item views itself.
            View itemView = inflater.inflate(R.layout.grid_item_note_category, parent, false);
            return new CategoryViewHolder(itemView);
        }

        @Override
        public CategoryViewHolder createItemViewHolder(ViewGroup parent, int type) {
            return createItemView(parent, type);
        }
    }

}
