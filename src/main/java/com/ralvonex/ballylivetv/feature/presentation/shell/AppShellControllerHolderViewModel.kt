package com.ralvonex.ballylivetv.feature.presentation.shell

import androidx.lifecycle.ViewModel

import com.ralvonex.ballylivetv.feature.presentation.player.BackgroundValsaFenController

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

/**
 * Holds the injected [BackgroundValsaFenController] for the app shell.
 */
@HiltViewModel
class AppShellControllerHolderViewModel @Inject constructor(
    val controller: BackgroundValsaFenController
) : ViewModel()
