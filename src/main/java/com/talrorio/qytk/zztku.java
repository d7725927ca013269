package com.talrorio.qytk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import publicdata.Data;

/**
 * Started by SouFragment after it saved a course (tkurl) and set datatip: hands "no" back to
 * MainActivity with the home tab's refresh flag set, so the home tab shows and loads that course.
 */
public class zztku extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Data.setrefresh("1");
        Intent intent = new Intent();
        intent.putExtra("statestr", "no");
        setResult(RESULT_OK, intent);
        finish();
    }
}
