package com.taltetix.parttime.activity;

import android.app.Activity;

public class acSubscribe extends Activity {}
