package com.taltetix.parttime.activity;

import android.app.Activity;

public class acMian extends Activity {}
