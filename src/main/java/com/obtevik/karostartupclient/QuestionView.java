package com.obtevik.karostartupclient;

import androidx.appcompat.app.AppCompatActivity;

public class QuestionView extends AppCompatActivity {
}
