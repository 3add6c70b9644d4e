/*
 * Builds the left navigation rail for a TV screen: an optional sign-in control at the top, four
 * menu rows in the middle and a logo near the bottom that shows only while the rail is open. One
 * piece of state, menuHasFocus, drives everything visual; the focus group around the rail sets it
 * and also reports it through onMenuFocusChanged. FocusRequesters route D-pad movement: the
 * caller's menuFocusRequester is on the first row, right from any row goes to
 * contentRootRequester, and down from the sign-in control goes to the menu. The two private
 * buttons share one pattern, where local focus state sets their colors and both Enter or center
 * presses and clicks call onClick.
 */
package com.ralvonex.ballylivetv.feature.presentation.menu

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvonex.ballylivetv.R
import com.ralvonex.ballylivetv.feature.presentation.home.MenuScreen
import com.ralvonex.ballylivetv.ui.theme.BallyMenuTextColor
import com.ralvonex.ballylivetv.ui.theme.BallyRed
import com.ralvonex.ballylivetv.ui.theme.RingsideNarrowFontFamily

import java.util.Locale

@Composable
fun LeftIconRail(
    menuFocusRequester: FocusRequester,
    contentRootRequester: FocusRequester,
    selectedScreen: MenuScreen,
    onSelectScreen: (MenuScreen) -> Unit,
    onMenuFocusChanged: (Boolean) -> Unit = {},
    isLoggedIn: Boolean = false,
    onSignInClick: () -> Unit = {},
) {
    // The device locale is used so that uppercasing follows that language's case rules.
    val locale = Locale.getDefault()

    val search = stringResource(R.string.search)
    val home = stringResource(R.string.home)
    // Only these two labels are uppercased; search and home keep the casing from their resources.
    val milb = stringResource(R.string.milb).uppercase(locale)
    val liveTv = stringResource(R.string.live_tv).uppercase(locale)

    // The list is rebuilt only when one of the four strings changes. Its order fixes the indexes
    // used below: index 0 (Search) carries menuFocusRequester, and index 1 (Home) gets focus when
    // the rail is entered.
    val menuItems = remember(search,home,milb,liveTv){
        listOf(
            MenuItemUi(search,R.drawable.search_menu_icon, MenuScreen.Search),
            MenuItemUi(home, R.drawable.home_menu_icon, MenuScreen.Home),
            MenuItemUi( milb, R.drawable.milb_white_menu_icon, MenuScreen.MILB),
            MenuItemUi(liveTv, R.drawable.tv_menu_icon, MenuScreen.LiveTV)
        )
    }

    // There is one requester per row, matched by index, and a list of a different length gets a
    // fresh set.
    val itemRequesters = remember(menuItems.size) {
        List(menuItems.size) { FocusRequester() }
    }

    var menuHasFocus by remember { mutableStateOf(false) }
    // Makes the jump to the second row happen once per visit to the rail, and is cleared when
    // focus leaves.
    var didInitialFocus by remember { mutableStateOf(false) }

    val expanded = menuHasFocus

    val collapsedWidth = 55.dp
    val expandedWidth = 90.dp

    // With a zero duration the width snaps between 55dp and 90dp instead of animating.
    val railWidth by animateDpAsState(
        targetValue = if (expanded) expandedWidth else collapsedWidth,
        animationSpec = tween(durationMillis = 0),
        label = "railWidth"
    )

    BoxWithConstraints(
        modifier = Modifier
            .width(railWidth)
            .fillMaxHeight()
    ) {
        // Only one of SignInButton and AvatarButton exists at a time, so both share this
        // requester.
        val signInFocusRequester = remember { FocusRequester() }

        Box(
            modifier = Modifier
                .width(railWidth)
                .fillMaxHeight()
                .background(Color.Black.copy(alpha = .8f))

                .focusGroup()
                .onFocusChanged {
                    // hasFocus stays true while any child is focused, so moving between rows keeps
                    // the rail open, and the callback only reports changes into or out of the
                    // rail.
                    menuHasFocus = it.hasFocus
                    onMenuFocusChanged(it.hasFocus)
                }

        ) {
            // The sign-in control appears only when the user is not logged in.
            if (!isLoggedIn) {
                Column(
                    modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(Modifier.height(16.dp))

                    // Pressing down from the sign-in control goes to the first menu row, which
                    // holds menuFocusRequester.
                    val signInModifier = Modifier
                        .focusRequester(signInFocusRequester)
                        .focusProperties { down = menuFocusRequester }

                    // The wide pill and the round avatar swap with the rail's width, and both get
                    // the same modifier so the requester and down route stay attached.
                    if (expanded) {
                        SignInButton(
                            onClick = onSignInClick,
                            modifier = signInModifier
                        )
                    } else {
                        AvatarButton(
                            onClick = onSignInClick,
                            modifier = signInModifier
                        )
                    }
                }
            }

            if(expanded){
                Image(
                    painter = painterResource(R.drawable.bally_sports_live_splash_logo),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 60.dp)
                        .width(80.dp).height(25.dp),contentDescription = null)
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(5.dp)


            ) {
                menuItems.forEachIndexed { index, item ->
                    val labelAlpha = if (expanded) 1f else 0f
                    val isSelected = item.screen == selectedScreen

                    // Only the first row also carries the caller's requester, so code outside the
                    // rail can focus the menu at Search.
                    val rowModifier =
                        if(index ==0){
                            Modifier.focusRequester(menuFocusRequester)
                        }else{
                            Modifier
                        }

                    // Whatever row is focused, pressing right goes to the content area. A click
                    // selects the row's screen and then focuses that same row again.
                    FocusableMenuRow(
                        item.title,
                        item.iconRes,
                        expanded,
                        labelAlpha,
                        expanded,
                        BallyRed,
                        isSelected,
                        rowModifier
                            .focusRequester(itemRequesters[index])
                            .focusProperties { right = contentRootRequester },

                        onClick = {
                            onSelectScreen(item.screen)
                            itemRequesters[index].requestFocus()
                        }

                    )
                }
            }

        }

        // When the rail first gains focus, move focus to the second menu item.
        LaunchedEffect(menuHasFocus) {
            // Example: focus comes in from the content, so menuHasFocus becomes true while
            // didInitialFocus is false. The flag is set and Home is focused, even if focus landed
            // on Search first. Moving between rows leaves menuHasFocus true, so the effect does
            // not run again. Leaving the rail clears the flag for the next visit.
            if (menuHasFocus && !didInitialFocus) {
                didInitialFocus = true
                // Index 1 needs at least two rows, and the list built above has four.
                itemRequesters[1].requestFocus()
            }
            if (!menuHasFocus) {
                didInitialFocus = false
            }
        }
    }
}

/**
 * A 75 by 26dp pill with the guest avatar and the sign-in label. When unfocused it is transparent
 * with a thin border; when focused it is filled white with dark text and no border.
 */
@Composable
private fun SignInButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This button's own focus flag, set from onFocusChanged on this node and used only to choose
    // colors.
    var isFocused by remember { mutableStateOf(false) }
    val buttonShape = RoundedCornerShape(40.dp)
    Box(
        modifier = modifier
            .width(75.dp)
            .height(26.dp)
            .background(if(isFocused) Color.White else Color.Transparent, shape = buttonShape)
            .then(if (!isFocused) Modifier.border(1.dp, BallyMenuTextColor, buttonShape) else Modifier)
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown &&
                    (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
                    // Returning true consumes the key-down, so the event goes no further and
                    // clickable does not act on the same press a second time.
                    onClick()
                    true
                } else false
            }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.avatar_guest),
                contentDescription = null,
                modifier = Modifier.size(14.dp)
            )
            // The text color flips to black on focus so it stays readable on the white fill.
            androidx.tv.material3.Text(
                text = stringResource(R.string.sign_in),
                color = if(isFocused) Color.Black else BallyMenuTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = RingsideNarrowFontFamily
            )
        }
    }
}

/**
 * The collapsed-rail form of the sign-in control: a 26dp round button showing only the avatar
 * icon, with the same focus, key and click handling as SignInButton.
 */
@Composable
private fun AvatarButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var isFocused by remember { mutableStateOf(false) }
    // Fifty percent corners on a square give a circle.
    val buttonShape = RoundedCornerShape(50)
    Box(
        modifier = modifier
            .size(26.dp)
            .background(if(isFocused) Color.White else Color.Transparent, shape = buttonShape)

            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown &&
                    (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
                    // Consumes center and Enter key-downs just as SignInButton does, so one press
                    // causes one call to onClick.
                    onClick()
                    true
                } else false
            }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(R.drawable.avatar_guest),
            contentDescription = null,
            modifier = Modifier.size(14.dp)
        )
    }
}
