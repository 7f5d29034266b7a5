/*
 * An empty ViewModel with no state or behavior of its own.
 */
package com.oblevel.sdk.news.ui

import android.arch.lifecycle.ViewModel

class NewsViewModel : ViewModel()
