package com.taltetix.parttime.activity;

import android.app.Activity;

public class acKwaiPhoto extends Activity {}
