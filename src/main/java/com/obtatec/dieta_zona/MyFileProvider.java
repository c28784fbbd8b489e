package com.obtatec.dieta_zona;

import androidx.core.content.FileProvider;

//class for fileProvider
public class MyFileProvider extends FileProvider {
}
