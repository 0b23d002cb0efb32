package com.taltetix.parttime.activity;

import android.app.Activity;

public class acLive extends Activity {}
