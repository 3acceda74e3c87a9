package com.dorronor.ddlc.activity;

import android.app.Activity;

/**
 * 除MainActivity外所有界面的父类
 */
public class BaseActivity extends Activity {

}
