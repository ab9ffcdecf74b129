/*
 * Shows the saved code history as a vertical list and lets the user open, star or delete each
 * entry. `HistoryDao.loadHistory` fills the shared `codes` list, and `HistoryAdapter` wraps that
 * same list. `onCreate` creates the list first. `initViews` then wires the header buttons and
 * calls `reloadHistory`, which clears and refills the list and installs a fresh adapter. Tapping a
 * row opens `CodeDetailActivity` with request code 999, and `onActivityResult` reloads the list
 * when that screen returns. Star and delete actions write through `HistoryDao` on a new
 * `DatabaseHelper` each time.
 */
package com.syvadex.mobile.qr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;
import database.HistoryDao;
import model.CodeData;

public class HistoryActivity extends Activity implements OnClickListener {

    private TextView titleView;
    private RecyclerView recyclerView;
    private ImageView backButton, favoriteButton;
    /**
     * Held by reference by the adapter, so clearing and refilling it in `reloadHistory` changes
     * what the adapter shows; elements are cast to `CodeData` when read.
     */
    private List codes;
    // When set, only starred codes are listed
    private boolean favoritesOnly = false;

    /**
     * Binds `CodeData` rows; the constructor replaces the empty default `items` with the list
     * passed in, so rows and activity share one list.
     */
    class HistoryAdapter extends RecyclerView.Adapter {
        List items = new ArrayList();

        /**
         * Keeps the item and the adapter position captured when the row was bound, and asks for
         * confirmation before deleting.
         */
        class DeleteClickListener implements OnClickListener {
            final CodeData item;
            final int position;

            DeleteClickListener(CodeData item, int position) {
                this.item = item;
                this.position = position;
            }

            public void onClick(View v) {
                // The button labels come from string resources, while the title and message are
                // fixed text.
                new AlertDialog.Builder(HistoryActivity.this).setTitle("Warning").setMessage("Delete this?").setPositiveButton(HistoryActivity.this.getString(R.string.btn_text_submit), new ConfirmDeleteListener()).setNegativeButton(HistoryActivity.this.getString(R.string.btn_text_cancel), new CancelDeleteListener()).show();
            }

            /**
             * Cancelling does nothing extra; the dialog closes on its own after a button press.
             */
            class CancelDeleteListener implements DialogInterface.OnClickListener {
                CancelDeleteListener() {
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }

            class ConfirmDeleteListener implements DialogInterface.OnClickListener {
                ConfirmDeleteListener() {
                }

                public void onClick(DialogInterface dialog, int which) {
                    // The view changes only when `deleteSession` returns true; on failure the row
                    // and list stay as they were.
                    if (HistoryDao.deleteSession(new DatabaseHelper(HistoryActivity.this), item)) {
                        HistoryAdapter.this.notifyItemRemoved(position);
                        // The range refresh and list removal run only when position differs from
                        // the current size; for example, with 5 items and position 2, rows 2 to 4
                        // (count 3) are told to rebind.
                        if (position != HistoryAdapter.this.items.size()) {
                            HistoryAdapter.this.notifyItemRangeChanged(position, HistoryAdapter.this.items.size() - position);
                            HistoryAdapter.this.items.remove(item);
                        }
                    }
                }
            }
        }

        /**
         * Looks up each row's child views once at inflation so binding does not search the layout
         * again.
         */
        class HistoryViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemLayout;
            ImageView typeIcon, deleteButton, starButton;
            TextView contentText, dateText, typeText;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                this.itemLayout = itemView.findViewById(R.id.rl_item);
                this.typeIcon = itemView.findViewById(R.id.iv_type);
                this.typeText = itemView.findViewById(R.id.tv_type);
                this.contentText = itemView.findViewById(R.id.tv_content);
                this.dateText = itemView.findViewById(R.id.tv_date);
                this.starButton = itemView.findViewById(R.id.iv_star);
                this.deleteButton = itemView.findViewById(R.id.iv_delete);
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((HistoryViewHolder) holder, position);
        }

        /**
         * Picks the row icon from the format name: the five 2D formats get the QR icon, and linear
         * formats and any unlisted name get the barcode icon.
         */
        public void setTypeIcon(String type, ImageView icon) {
            Drawable iconDrawable;
            switch (type) {
                case "CODABAR":
                case "CODE_39":
                case "CODE_93":
                case "CODE_128":
                case "EAN_8":
                case "EAN_13":
                case "RSS_14":
                case "RSS_EXPANDED":
                case "ITF":
                case "UPC_A":
                case "UPC_E":
                case "UPC_EAN_EXTENSION":
                    iconDrawable = getResources().getDrawable(R.drawable.ic_barcode);
                    break;
                case "AZTEC":
                case "DATA_MATRIX":
                case "MAXICODE":
                case "PDF_417":
                case "QR_CODE":
                    iconDrawable = getResources().getDrawable(R.drawable.ic_qr_code);
                    break;
                default:
                    iconDrawable = getResources().getDrawable(R.drawable.ic_barcode);
                    break;
            }
            icon.setImageDrawable(iconDrawable);
        }

        /**
         * Rebuilds every listener on each bind so that each one captures the item currently shown
         * in this holder.
         */
        public void bindItem(HistoryViewHolder holder, int position) {
            CodeData item = (CodeData) this.items.get(position);
            setTypeIcon(item.getCodeType(), holder.typeIcon);
            // Falls back to the raw content when the description is empty; for example,
            // description "" and content "hello" shows "hello".
            holder.contentText.setText(item.getDescription().equals("") ? item.getContent() : item.getDescription());
            // A star value of 1 means starred; any other value shows the empty star.
            holder.starButton.setImageResource(item.getStar() == 1 ? R.drawable.ic_star_fill : R.drawable.ic_star);
            holder.typeText.setText(item.getCodeType());
            holder.dateText.setText(item.getCreateDate());
            // One listener is shared by the row and its icon and text views, so a tap anywhere
            // except the star and delete buttons opens the detail screen with description, type
            // and content.
            OnClickListener openListener = new OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(HistoryActivity.this, CodeDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("CODE_DESCRIPTION", item.getDescription());
                    bundle.putString("CODE_TYPE", item.getCodeType());
                    bundle.putString("CODE_CONTENT", item.getContent());
                    intent.putExtras(bundle);
                    // Request code 999 must match the check in `onActivityResult`, which reloads
                    // the list whatever result code comes back.
                    HistoryActivity.this.startActivityForResult(intent, 999);
                }
            };
            holder.itemLayout.setOnClickListener(openListener);
            holder.typeIcon.setOnClickListener(openListener);
            holder.contentText.setOnClickListener(openListener);
            holder.typeText.setOnClickListener(openListener);
            holder.dateText.setOnClickListener(openListener);
            holder.deleteButton.setOnClickListener(new DeleteClickListener(item, position));
            holder.starButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The in-memory flag is flipped before saving, and flipped back when the save
                    // fails; the icon changes only on success.
                    if (item.getStar() == 1) {
                        item.setStar(0);
                    } else {
                        item.setStar(1);
                    }
                    if (HistoryDao.saveSession(new DatabaseHelper(HistoryActivity.this), item)) {
                        holder.starButton.setImageResource(item.getStar() == 1 ? R.drawable.ic_star_fill : R.drawable.ic_star);
                    } else {
                        // Undoes the earlier flip so the in-memory value matches what is stored.
                        item.setStar(item.getStar() == 1 ? 0 : 1);
                    }
                }
            });
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // `attachToRoot` is false because the `RecyclerView` adds rows itself; the parent is
            // still passed so the row's layout params are resolved.
            return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
        }

        public HistoryAdapter(List codeList) {
            this.items = codeList;
        }
    }

    /**
     * Clears first so the DAO fills an empty list, then builds a new vertical layout manager and
     * adapter on every call.
     */
    private void reloadHistory() {
        this.codes.clear();
        // With `favoritesOnly` set, only starred codes are loaded.
        HistoryDao.loadHistory(new DatabaseHelper(this), this.codes, this, this.favoritesOnly);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = new HistoryAdapter(this.codes);
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * `recyclerView` must be assigned before `reloadHistory` runs; the header's submit icon is
     * reused as the favourites filter toggle.
     */
    public void initViews() {
        this.titleView = findViewById(R.id.tv_title);
        this.backButton = findViewById(R.id.iv_back);
        this.favoriteButton = findViewById(R.id.iv_submit);
        this.favoriteButton.setImageResource(R.drawable.ic_star);
        this.favoriteButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.titleView.setText(getText(R.string.menu_histroy));
        this.recyclerView = findViewById(R.id.rv_list);
        reloadHistory();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            reloadHistory();
        }
    }

    /**
     * Back closes the screen. The star flips the filter, shows a filled or empty icon to match,
     * and reloads the list.
     */
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_submit:
                if (this.favoritesOnly) {
                    this.favoritesOnly = false;
                    this.favoriteButton.setImageResource(R.drawable.ic_star);
                } else {
                    this.favoritesOnly = true;
                    this.favoriteButton.setImageResource(R.drawable.ic_star_fill);
                }
                reloadHistory();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histroy);
        // Must be created before `initViews`, because `initViews` calls `reloadHistory`, which
        // clears this list.
        this.codes = new ArrayList();
        initViews();
    }

    /**
     * These lifecycle and touch overrides only delegate to the superclass.
     */
    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
