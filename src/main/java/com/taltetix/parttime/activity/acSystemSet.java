package com.taltetix.parttime.activity;

import android.app.Activity;

public class acSystemSet extends Activity {}
