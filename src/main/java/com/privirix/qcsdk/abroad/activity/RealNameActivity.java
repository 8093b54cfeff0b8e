/*
 * Form driven by three parallel arrays with the same index: IN names the extra that fills field i,
 * FIELDS holds its view id, and OUT holds the result key. onCreate fills each field from its
 * extra. submit walks the fields in order, stops at the first empty required one, and otherwise
 * returns every value.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Real-name (ID card) form. Starts filled from the extras name, id_card, birthday, address,
 * phone, email, id_card_date, id_card_authority; answers RESULT_OK with name, id_card_no,
 * birthday, address, phone, email, idcard_date, idcard_organ.
 */
public class RealNameActivity extends QCBaseActivity {

    /**
     * All three arrays must keep the same length and order; a new field goes in at the same index
     * in each one.
     */
    private static final String[] IN = {"name", "id_card", "birthday", "address", "phone", "email", "id_card_date", "id_card_authority"};
    private static final String[] OUT = {"name", "id_card_no", "birthday", "address", "phone", "email", "idcard_date", "idcard_organ"};
    private static final int[] FIELDS = {R.id.input_real_name, R.id.input_id_card, R.id.input_birthday, R.id.input_address,
            R.id.input_phone, R.id.input_contact_email, R.id.input_id_card_date, R.id.input_id_card_authority};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_real_name);
        ActivityUtil.addActivity(this);
        initActivity();
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) findViewById(FIELDS[i])).setText(getIntent().getStringExtra(IN[i]));
        }
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        Intent data = new Intent();
        for (int i = 0; i < FIELDS.length; i++) {
            String value = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
            // Only indices 0 and 1 (name and ID card) are required. For example, if the name is
            // filled and the ID card is empty, the loop stops at i=1, shows that field's hint and
            // sets no result. Empty optional fields are returned as empty strings.
            if (TextUtils.isEmpty(value) && i < 2) {
                ActivityUtil.showToast(((EditText) findViewById(FIELDS[i])).getHint().toString());
                return;
            }
            data.putExtra(OUT[i], value);
        }
        // The result goes to whoever started this screen, keyed by OUT.
        setResult(RESULT_OK, data);
        ActivityUtil.finish(this);
    }
}
