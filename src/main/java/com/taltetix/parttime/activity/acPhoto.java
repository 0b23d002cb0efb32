package com.taltetix.parttime.activity;

import android.app.Activity;

public class acPhoto extends Activity {}
