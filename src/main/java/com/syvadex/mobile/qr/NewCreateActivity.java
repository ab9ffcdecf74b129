/*
 * Shows a two-column grid of code kinds the user can create, and opens the matching creation
 * screen when one is tapped. `onCreate` sets the layout and calls `initViews`, which creates the
 * `types` list and calls `setupRecycler`. `setupRecycler` fills the list through `populateTypes`
 * and attaches a `GridLayoutManager` and `CreateTypeAdapter`. Each `CreateType` holds a label, an
 * icon resource and an int code, and the adapter's click listener switches on that code to pick
 * the target activity. Codes 8 to 12 all open `CreateBarcodeActivity`, each with a different
 * `BAR_TYPE` extra.
 */
package com.syvadex.mobile.qr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvadex.mobile.qr.create.CreateBarcodeActivity;
import com.syvadex.mobile.qr.create.CreateContactActivity;
import com.syvadex.mobile.qr.create.CreateEmailActivity;
import com.syvadex.mobile.qr.create.CreatePhoneActivity;
import com.syvadex.mobile.qr.create.CreateSMSActivity;
import com.syvadex.mobile.qr.create.CreateScheduleActivity;
import com.syvadex.mobile.qr.create.CreateTextActivity;
import com.syvadex.mobile.qr.create.CreateWebsiteActivity;
import com.syvadex.mobile.qr.create.CreateWifiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewCreateActivity extends Activity implements OnClickListener {

    private TextView titleView;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private List types;
    private HashMap typeMap = new HashMap();

    /**
     * One grid entry; its `type` code is the key the adapter's click switch reads, so the codes
     * given in `populateTypes` must match those cases.
     */
    class CreateType {
        private String label = "";
        private int iconRes = 0;
        private int type = 0;

        public String getLabel() {
            return this.label;
        }

        public int getType() {
            return this.type;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * The constructor takes label, type, iconRes in that order and stores them through the
         * setters.
         */
        public CreateType(String label, int type, int iconRes) {
            setIconRes(iconRes);
            setType(type);
            setLabel(label);
        }
    }

    /**
     * Reads the activity's `types` list by reference; `getItemCount` is its size.
     */
    class CreateTypeAdapter extends RecyclerView.Adapter {
        private List types;

        class CreateTypeViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemLayout;
            ImageView typeIcon;
            TextView typeText;

            public CreateTypeViewHolder(View itemView) {
                super(itemView);
                this.itemLayout = itemView.findViewById(R.id.rl_item);
                this.typeIcon = itemView.findViewById(R.id.iv_type);
                this.typeText = itemView.findViewById(R.id.tv_type);
            }
        }

        @Override
        public int getItemCount() {
            return types.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CreateTypeViewHolder) holder, position);
        }

        public void bindItem(CreateTypeViewHolder holder, int position) {
            CreateType type = (CreateType) this.types.get(position);
            // Reads `iconRes` straight from the field, since `CreateType` has no getter for it.
            holder.typeIcon.setImageDrawable(getResources().getDrawable(type.iconRes));
            holder.typeText.setText(type.getLabel());
            // Shared by the cell and its icon and text, so a tap anywhere in the cell opens the
            // same screen.
            OnClickListener openListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every branch, including default, assigns an intent, so `startActivity`
                    // always receives one.
                    Intent goIntent = null;
                    // The bundle is attached only in the barcode branches; the other screens start
                    // with no extras.
                    Bundle bundle = new Bundle();
                    // Codes 0 to 7 each map to their own creation screen, and any unknown code
                    // falls back to `CreateTextActivity`.
                    switch (type.getType()) {
                        case 0:
                            goIntent = new Intent(NewCreateActivity.this, CreateWifiActivity.class);
                            break;
                        case 1:
                            goIntent = new Intent(NewCreateActivity.this, CreateWebsiteActivity.class);
                            break;
                        case 2:
                            goIntent = new Intent(NewCreateActivity.this, CreateContactActivity.class);
                            break;
                        case 3:
                            goIntent = new Intent(NewCreateActivity.this, CreateEmailActivity.class);
                            break;
                        case 4:
                            goIntent = new Intent(NewCreateActivity.this, CreatePhoneActivity.class);
                            break;
                        case 5:
                            goIntent = new Intent(NewCreateActivity.this, CreateScheduleActivity.class);
                            break;
                        case 6:
                            goIntent = new Intent(NewCreateActivity.this, CreateSMSActivity.class);
                            break;
                        case 7:
                            goIntent = new Intent(NewCreateActivity.this, CreateTextActivity.class);
                            break;
                        case 8:
                            // `BAR_TYPE` values do not follow the order of the type codes: 8 sends
                            // 2, 9 sends 5, 10 sends 1, 11 sends 3, 12 sends 4.
                            bundle.putInt("BAR_TYPE", 2);
                            goIntent = new Intent(NewCreateActivity.this, CreateBarcodeActivity.class);
                            goIntent.putExtras(bundle);
                            break;
                        case 9:
                            bundle.putInt("BAR_TYPE", 5);
                            goIntent = new Intent(NewCreateActivity.this, CreateBarcodeActivity.class);
                            goIntent.putExtras(bundle);
                            break;
                        case 10:
                            bundle.putInt("BAR_TYPE", 1);
                            goIntent = new Intent(NewCreateActivity.this, CreateBarcodeActivity.class);
                            goIntent.putExtras(bundle);
                            break;
                        case 11:
                            bundle.putInt("BAR_TYPE", 3);
                            goIntent = new Intent(NewCreateActivity.this, CreateBarcodeActivity.class);
                            goIntent.putExtras(bundle);
                            break;
                        case 12:
                            bundle.putInt("BAR_TYPE", 4);
                            goIntent = new Intent(NewCreateActivity.this, CreateBarcodeActivity.class);
                            goIntent.putExtras(bundle);
                            break;
                        default:
                            goIntent = new Intent(NewCreateActivity.this, CreateTextActivity.class);
                            break;
                    }
                    NewCreateActivity.this.startActivity(goIntent);
                }
            };
            holder.itemLayout.setOnClickListener(openListener);
            holder.typeIcon.setOnClickListener(openListener);
            holder.typeText.setOnClickListener(openListener);
        }

        @Override
        public CreateTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // `attachToRoot` is false because the `RecyclerView` attaches cells itself; passing
            // the parent lets the cell's layout params resolve.
            return new CreateTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newcreate, parent, false));
        }

        public CreateTypeAdapter(List types) {
            this.types = types;
        }
    }

    /**
     * `populateTypes` appends to `types`, so the list must already exist, and a second call would
     * add every entry again. Cells are laid out two per row.
     */
    private void setupRecycler() {
        populateTypes();
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        this.recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = new CreateTypeAdapter(this.types);
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * The order of the adds sets the grid order. The first eight labels come from string
     * resources, while the five barcode labels are fixed text.
     */
    private void populateTypes() {
        CreateType type = new CreateType(getResources().getString(R.string.page_wifi), 0, R.drawable.ic_wifi);
        this.types.add(type);
        type = new CreateType(getResources().getString(R.string.page_web), 1, R.drawable.ic_link);
        this.types.add(type);
        type = new CreateType(getResources().getString(R.string.page_contact), 2, R.drawable.ic_contact);
        this.types.add(type);
        type = new CreateType(getResources().getString(R.string.page_msg), 3, R.drawable.ic_mail);
        this.types.add(type);
        type = new CreateType(getResources().getString(R.string.page_tel), 4, R.drawable.ic_telephone);
        this.types.add(type);
        type = new CreateType(getResources().getString(R.string.page_schedule), 5, R.drawable.ic_notice);
        this.types.add(type);
        type = new CreateType(getResources().getString(R.string.page_sms), 6, R.drawable.ic_sms);
        this.types.add(type);

        // The entry labelled with `page_qr` uses code 7, which opens `CreateTextActivity`.
        type = new CreateType(getResources().getString(R.string.page_qr), 7, R.drawable.ic_qr_code);
        this.types.add(type);
        type = new CreateType("Code128", 8, R.drawable.ic_barcode1);
        this.types.add(type);
        type = new CreateType("Code93", 9, R.drawable.ic_barcode1);
        this.types.add(type);
        type = new CreateType("Code39", 10, R.drawable.ic_barcode1);
        this.types.add(type);
        type = new CreateType("EAN 8", 11, R.drawable.ic_barcode);
        this.types.add(type);
        type = new CreateType("EAN 13", 12, R.drawable.ic_barcode);
        this.types.add(type);
    }

    /**
     * `types` is created just before `setupRecycler` because `populateTypes` appends to it.
     */
    public void initViews() {
        this.titleView = findViewById(R.id.tv_title);
        this.backButton = findViewById(R.id.iv_back);
        this.backButton.setOnClickListener(this);
        this.titleView.setText(getText(R.string.page_create));
        this.recyclerView = findViewById(R.id.rv_list);
        this.types = new ArrayList();
        setupRecycler();
    }

    /**
     * Only the back button is registered with this listener, and it closes the screen.
     */
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * The layout must be set before `initViews`, since `initViews` looks up views from it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcreat);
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
