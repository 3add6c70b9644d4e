package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Hands the shared [ContentItemStore] to composables. */
@HiltViewModel
class ContentItemStoreViewModel @Inject constructor(
    val store: ContentItemStore,
) : ViewModel()
