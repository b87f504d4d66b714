package com.dallavan.screenrecorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dallavan.screenrecorder.keyboard.KeyboardUtil;
import com.screen.DrecorderU_pic.R;

/**
 * Text entry for the image editor's text stickers. Opened with EXTRA_CURRENT_TEXT_STICKER it edits
 * that text and returns it as EXTRA_STATUS_TEXT_EDIT; otherwise it returns the new text as
 * EXTRA_TEXT_INPUTED. Cancel and back return no data, so the editor changes nothing.
 */
public class TextInputActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String EXTRA_CURRENT_TEXT_STICKER = "EXTRA_CURRENT_TEXT_STICKER";
    private static final String EXTRA_TEXT_INPUTED = "EXTRA_TEXT_INPUTED";
    private static final String EXTRA_STATUS_TEXT_EDIT = "EXTRA_STATUS_TEXT_EDIT";

    private EditText textInput;
    private String currentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        textInput = findViewById(R.id.edt_text_input);
        findViewById(R.id.btn_text_input_cancel).setOnClickListener(this);
        findViewById(R.id.btn_text_input_done).setOnClickListener(this);

        currentText = getIntent().getStringExtra(EXTRA_CURRENT_TEXT_STICKER);
        if (currentText != null) {
            textInput.setText(currentText);
            textInput.setSelection(currentText.length());
        }
        KeyboardUtil.showSoftInput(this, textInput);
    }

    @Override
    public void onClick(View v) {
        KeyboardUtil.hideSoftInput(this, textInput);
        switch (v.getId()) {
            case R.id.btn_text_input_done:
                Intent data = new Intent();
                data.putExtra(currentText != null ? EXTRA_STATUS_TEXT_EDIT : EXTRA_TEXT_INPUTED, textInput.getText().toString());
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.btn_text_input_cancel:
                finish();
                break;
        }
    }
}
