/*
 * Displays a batch of scanned codes passed in as a map from content to code type. onCreate reads
 * the map, initViews sets up the header and list, and populateList turns each entry into a
 * CodeData stamped with one shared time. Each record is saved and completed through HistoryDao
 * before the list is bound to BatchAdapter. The adapter draws an icon, text, type and date for
 * each row and opens CodeDetailActivity on tap. The codes map must be loaded and the items list
 * created before populateList runs.
 */
package com.syvadex.mobile.qr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DeviceUtils;
import database.DatabaseHelper;
import database.HistoryDao;
import model.CodeData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BatchActivity extends Activity implements View.OnClickListener {

    private TextView titleView; // title
    private ImageView backButton; // btn:back

    private ImageView submitButton; // btn:submit

    private RecyclerView recyclerView; // 历史记录控件
    /**
     * Raw list of CodeData, created in initViews, filled in populateList and handed to the
     * adapter.
     */
    private List items;

    /**
     * Maps scanned content to its code type and is replaced in onCreate by the intent extra; as
     * map keys, each content appears only once.
     */
    private HashMap codes = new HashMap<String, String>();

    private void populateList() {
        // 获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Taken once before the loop, so every item in the batch gets the same creation time.
        String date = formatter.format(System.currentTimeMillis());

        // instantiate CodeData
        for (String content : (Set<String>) codes.keySet()) {
            CodeData history = new CodeData();
            history.setCodeType((String) codes.get(content));
            history.setContent(content);
            history.setCreateDate(date);
            history.setScan(1);

            items.add(history);
        }

        //history
        DatabaseHelper dbHelper = new DatabaseHelper(this);

        // Every item is processed with the one helper created above.
        for (CodeData code : (List<CodeData>) items) {
            processItem(dbHelper, code);
        }

        // The adapter is attached only after all items are processed, so rows show the values that
        // processItem set.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);
        BatchAdapter adapter = new BatchAdapter(this.items);
        this.recyclerView.setAdapter(adapter);
    }

    private void processItem(DatabaseHelper dbHelper, CodeData code) {
        // Runs in this order on the same CodeData: save first, then the district lookup for EAN
        // types only, then loadSession.
        HistoryDao.saveSession(dbHelper, code);

        // getCodeType must be non-null. contains("EAN") matches EAN_8 and EAN_13, and also
        // UPC_EAN_EXTENSION.
        if (code.getCodeType().contains("EAN")) {
            HistoryDao.lookupDistrict(dbHelper, code);
            // 扫码类型显示
            code.setCountryName(this.getText(DeviceUtils.fieldValueOf(code.getCountry())).toString());
        }

        HistoryDao.loadSession(dbHelper, code, BatchActivity.this);
    }

    /**
     * init view
     */
    public void initViews() {
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        submitButton = findViewById(R.id.iv_submit);

        // 添加点击事件
        backButton.setOnClickListener(this);

        titleView.setText(this.getText(R.string.page_batch));
        // Submit is hidden here; only the back button is wired to onClick.
        submitButton.setVisibility(View.GONE);

        // initialize view
        this.recyclerView = findViewById(R.id.rv_list);//list
        // Must exist before populateList, which appends to it.
        this.items = new ArrayList<CodeData>();

        this.populateList();
    }

    /**
     * Button click events
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_histroy);
        // Read under the bts_map key before initViews, because populateList iterates this map.
        codes = (HashMap<String, String>) getIntent().getSerializableExtra("bts_map");

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * history list adapter
     */
    class BatchAdapter extends RecyclerView.Adapter {
        private List items;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItem((BatchViewHolder) holder, position);
        }

        public void bindItem(BatchViewHolder holder, int position) {
            final CodeData code = (CodeData) items.get(position);
            setBarcodeIcon(code.getCodeType(), holder.typeIcon);

            // An empty description falls back to the raw content, so the row shows the content
            // when no description was set.
            if (code.getDescription().equals("")) {
                holder.contentText.setText(code.getContent());
            } else {
                holder.contentText.setText(code.getDescription());
            }
            holder.typeText.setText(code.getCodeType());
            holder.dateText.setText(code.getCreateDate());

            // One listener per bind is shared by the row and all its child views, so a tap
            // anywhere in the row opens the detail screen. It passes the description, type and
            // content under the bundle keys below.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BatchActivity.this, CodeDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("CODE_DESCRIPTION", code.getDescription());
                    bundle.putString("CODE_TYPE", code.getCodeType());
                    bundle.putString("CODE_CONTENT", code.getContent());
                    intent.putExtras(bundle);

                    BatchActivity.this.startActivity(intent);
                }
            };

            holder.itemLayout.setOnClickListener(listener);
            holder.typeIcon.setOnClickListener(listener);
            holder.contentText.setOnClickListener(listener);
            holder.typeText.setOnClickListener(listener);
            holder.dateText.setOnClickListener(listener);
        }

        @Override
        public BatchAdapter.BatchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_batch, viewGroup, false);
            return new BatchViewHolder(v);
        }

        public void setBarcodeIcon(String type, ImageView imageView) {
            Drawable img;
            // The default case shares the barcode branch, so any type outside the two-dimensional
            // list, including unknown names, gets the barcode icon; only the five listed 2D
            // formats get the QR icon.
            switch (type) {
                case "CODE_128":
                case "CODE_39":
                case "CODE_93":
                case "CODABAR":
                case "EAN_8":
                case "EAN_13":
                case "UPC_A":
                case "UPC_E":
                case "UPC_EAN_EXTENSION":
                case "RSS_14":
                case "RSS_EXPANDED":
                case "ITF":
                default:
                    img = getResources().getDrawable(R.drawable.ic_barcode);
                    break;
                case "QR_CODE":
                case "DATA_MATRIX":
                case "PDF_417":
                case "MAXICODE":
                case "AZTEC":
                    img = getResources().getDrawable(R.drawable.ic_qr_code);
                    break;
            }
            imageView.setImageDrawable(img);
        }

        /**
         * Stores the given list as is, without copying it.
         */
        public BatchAdapter(List items) {
            this.items = items;
        }

        /**
         * Finds the row's child views once at creation, so bindItem does not search for them on
         * each bind.
         */
        class BatchViewHolder extends RecyclerView.ViewHolder {
            // Layout for each item
            RelativeLayout itemLayout;
            ImageView typeIcon;  // img:type
            TextView typeText;   // text:type
            TextView contentText; // text:content
            TextView dateText;   // text:time

            public BatchViewHolder(View v) {
                super(v);

                itemLayout = v.findViewById(R.id.rl_item);
                typeIcon = v.findViewById(R.id.iv_type);
                typeText = v.findViewById(R.id.tv_type);
                contentText = v.findViewById(R.id.tv_content);
                dateText = v.findViewById(R.id.tv_date);
            }
        }
    }
}
