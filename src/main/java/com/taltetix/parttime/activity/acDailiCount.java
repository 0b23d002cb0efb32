package com.taltetix.parttime.activity;

import android.app.Activity;

public class acDailiCount extends Activity {}
