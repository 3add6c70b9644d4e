/*
 * Exposes text track styling by translating each property onto a SubtitleView. Colors, edge type
 * and typeface are read from and written into the view's caption style. Font size and margins are
 * kept locally, clamped, and pushed through the view's sizing and margin calls. Most style setters
 * fetch the current caption style, return early when the value is unchanged, modify it and assign
 * it back to the view. The font file path is tracked alongside the typeface, so setting a font any
 * other way clears it, and reset restores the default style, 100 percent size and zero margins.
 */
package com.valsafen.android.internal.player.track.texttrack

import android.graphics.Typeface
import com.valsafen.android.api.player.track.texttrack.TextTrackStyle
import com.valsafen.android.api.player.track.texttrack.TextTrackStyle.EdgeType
import com.valsafen.android.api.player.track.texttrack.TextTrackStyle.FontFamily
import com.valsafen.android.api.player.track.texttrack.TextTrackStyle.FontStyle
import com.valsafen.android.internal.subtitles.ui.CaptionStyleCompat
import com.valsafen.android.internal.subtitles.ui.SubtitleView

internal class TextTrackStyleImpl(
    private val subtitleView: SubtitleView,
) : TextTrackStyle {

    /**
     * Holds the path last passed to setFont with a file; setFont by family, the font setter and
     * reset all set it back to null.
     */
    override var fontFile: String? = null
        private set

    override var fontSize: Int = 100
        set(value) {
            // Stored as a percentage clamped to 50..300, so for example 20 becomes 50 and 500
            // becomes 300.
            field = value.coerceIn(MINIMAL_SIZE_FRACTION_OF_HEIGHT, MAXIMAL_SIZE_FRACTION_OF_HEIGHT)
            // Converts the percentage to a fraction of view height: 100 gives 0.0533, 50 gives
            // 0.02665 and 300 gives 0.1599.
            subtitleView.setFractionalTextSize(field * 0.0533f / 100f)
        }

    /**
     * Backing fields for the margins, held in 0..100 by the setters and written directly by reset.
     */
    private var marginLeftValue: Int = 0
    private var marginRightValue: Int = 0
    private var marginTopValue: Int = 0
    private var marginBottomValue: Int = 0

    override var marginLeft: Int
        get() = marginLeftValue
        set(value) {
            // The early return compares the uncoerced input, so a value above 100 when 100 is
            // stored still coerces to 100 and re-sends identical margins.
            if (marginLeftValue == value) return
            marginLeftValue = value.coerceIn(0, 100)
            // setTextMargins takes all four sides at once, so the other three current values are
            // passed along unchanged.
            subtitleView.setTextMargins(
                marginLeftValue,
                marginRight,
                marginTop,
                marginBottom
            )
        }

    override var marginRight: Int
        get() = marginRightValue
        set(value) {
            if (marginRightValue == value) return
            marginRightValue = value.coerceIn(0, 100)
            subtitleView.setTextMargins(marginLeft, marginRightValue, marginTop, marginBottom)
        }

    override var marginTop: Int
        get() = marginTopValue
        set(value) {
            if (marginTopValue == value) return
            marginTopValue = value.coerceIn(0, 100)
            subtitleView.setTextMargins(marginLeft, marginRight, marginTopValue, marginBottom)
        }

    override var marginBottom: Int
        get() = marginBottomValue
        set(value) {
            if (marginBottomValue == value) return
            marginBottomValue = value.coerceIn(0, 100)
            subtitleView.setTextMargins(marginLeft, marginRight, marginTop, marginBottomValue)
        }

    /**
     * The style is replaced before fontSize is reassigned, and the setter reapplies the 0.0533
     * fraction even if the size was already 100; margins bypass their setters and reach the view
     * in a single call.
     */
    override fun reset() {
        this.fontFile = null
        subtitleView.style = CaptionStyleCompat.getDefault()
        this.fontSize = 100
        this.marginLeftValue = 0
        this.marginRightValue = 0
        this.marginTopValue = 0
        this.marginBottomValue = 0
        subtitleView.setTextMargins(0, 0, 0, 0)
    }

    override fun setFont(fontFamily: FontFamily?, fontStyle: FontStyle) {
        val captionStyleCompat = subtitleView.style

        // Construct the internal Typeface
        val newFont =
            if (fontFamily == null && fontStyle == FontStyle.NORMAL) {
                // No family together with a normal style stores a null typeface in the caption
                // style.
                null
            } else {
                // A null family with a non-normal style falls back to Typeface.DEFAULT, so NORMAL
                // with no family is the only case that yields null.
                val font =
                    when (fontFamily) {
                        FontFamily.SANS_SERIF -> Typeface.SANS_SERIF
                        FontFamily.MONOSPACE -> Typeface.MONOSPACE
                        FontFamily.SERIF -> Typeface.SERIF
                        FontFamily.DEFAULT -> Typeface.DEFAULT
                        FontFamily.DEFAULT_BOLD -> Typeface.DEFAULT_BOLD
                        else -> Typeface.DEFAULT
                    }

                val style =
                    when (fontStyle) {
                        FontStyle.NORMAL -> Typeface.NORMAL
                        FontStyle.BOLD -> Typeface.BOLD
                        FontStyle.ITALIC -> Typeface.ITALIC
                        FontStyle.BOLD_ITALIC -> Typeface.BOLD_ITALIC
                        else -> Typeface.NORMAL
                    }

                // Typeface.create derives a variant of the chosen family with the requested bold
                // or italic style.
                Typeface.create(font, style)
            }

        // Cleared before the equality check, so even a call that leaves the typeface unchanged
        // drops the recorded file path.
        fontFile = null

        // Check whether or not to change the caption.
        if (captionStyleCompat.typeface == newFont) {
            return
        }
        captionStyleCompat.typeface = newFont
        subtitleView.style = captionStyleCompat
    }

    /**
     * Unlike the family overload, this always reassigns the style without comparing typefaces.
     */
    override fun setFont(fontFile: String, fontStyle: FontStyle) {
        val captionStyleCompat = subtitleView.style

        // Construct the internal Typeface style
        val style =
            when (fontStyle) {
                FontStyle.NORMAL -> Typeface.NORMAL
                FontStyle.BOLD -> Typeface.BOLD
                FontStyle.ITALIC -> Typeface.ITALIC
                FontStyle.BOLD_ITALIC -> Typeface.BOLD_ITALIC
                else -> Typeface.NORMAL
            }
        this.fontFile = fontFile
        // Typeface.createFromFile loads the typeface from the path, then the requested style is
        // applied on top of it.
        val typeface =
            Typeface.createFromFile(fontFile)
                .let { Typeface.create(it, style) }

        // Set it in the caption style
        captionStyleCompat.typeface = typeface
        subtitleView.style = captionStyleCompat
    }

    override var backgroundColor: Int
        get() = subtitleView.style.backgroundColor
        set(backgroundColor) {
            val captionStyleCompat = subtitleView.style
            if (captionStyleCompat.backgroundColor == backgroundColor) {
                return  // No color change, do nothing.
            }

            captionStyleCompat.backgroundColor = backgroundColor
            // The set flag is raised only on a real change; edge and window colors have no such
            // flag here.
            captionStyleCompat.backgroundColorSet = true

            subtitleView.style = captionStyleCompat
        }

    override var edgeColor: Int
        get() = subtitleView.style.edgeColor
        set(edgeColor) {
            val captionStyleCompat = subtitleView.style
            if (captionStyleCompat.edgeColor == edgeColor) {
                return  // No color change, do nothing.
            }

            captionStyleCompat.edgeColor = edgeColor

            subtitleView.style = captionStyleCompat
        }

    override var edgeType: EdgeType
        get() =
            when (subtitleView.style.edgeType) {
                // The caption style keeps edge type as an integer code 0..4; any other code reads
                // as EDGE_TYPE_NONE.
                0 -> EdgeType.EDGE_TYPE_NONE
                1 -> EdgeType.EDGE_TYPE_OUTLINE
                2 -> EdgeType.EDGE_TYPE_DROP_SHADOW
                3 -> EdgeType.EDGE_TYPE_RAISED
                4 -> EdgeType.EDGE_TYPE_DEPRESSED
                else -> EdgeType.EDGE_TYPE_NONE
            }
        set(edgeType) {
            val captionStyleCompat = subtitleView.style

            val newEdgeType =
                when (edgeType) {
                    EdgeType.EDGE_TYPE_NONE -> 0
                    EdgeType.EDGE_TYPE_OUTLINE -> 1
                    EdgeType.EDGE_TYPE_DROP_SHADOW -> 2
                    EdgeType.EDGE_TYPE_RAISED -> 3
                    EdgeType.EDGE_TYPE_DEPRESSED -> 4
                    else -> 0
                }

            // Compared as integer codes, so the view is only updated when the mapped code differs.
            if (captionStyleCompat.edgeType == newEdgeType) {
                return  // No type change, do nothing.
            }

            captionStyleCompat.edgeType = newEdgeType

            subtitleView.style = captionStyleCompat
        }

    override var font: Typeface?
        get() = subtitleView.style.typeface
        set(font) {
            val captionStyleCompat = subtitleView.style

            // Check whether or not to change the caption.
            this.fontFile = null
            // fontFile is already cleared at this point, even when the typeface turns out to be
            // unchanged.
            if (captionStyleCompat.typeface == font) {
                return
            }

            captionStyleCompat.typeface = font
            subtitleView.style = captionStyleCompat
        }

    override var fontColor: Int
        get() = subtitleView.style.foregroundColor
        set(fontColor) {
            val captionStyleCompat = subtitleView.style
            if (captionStyleCompat.foregroundColor == fontColor) {
                return  // No color change, do nothing.
            }

            captionStyleCompat.foregroundColor = fontColor
            captionStyleCompat.foregroundColorSet = true

            subtitleView.style = captionStyleCompat
        }

    override var windowColor: Int
        get() = subtitleView.style.windowColor
        set(windowColor) {
            val captionStyleCompat = subtitleView.style
            if (captionStyleCompat.windowColor == windowColor) {
                return  // No color change, do nothing.
            }

            captionStyleCompat.windowColor = windowColor

            subtitleView.style = captionStyleCompat
        }

    /**
     * Matches only the exact platform typeface constants by equality; any other typeface instance
     * yields null.
     */
    override val fontFamily: FontFamily?
        get() =
            when (font) {
                Typeface.DEFAULT -> FontFamily.DEFAULT
                Typeface.DEFAULT_BOLD -> FontFamily.DEFAULT_BOLD
                Typeface.SERIF -> FontFamily.SERIF
                Typeface.MONOSPACE -> FontFamily.MONOSPACE
                Typeface.SANS_SERIF -> FontFamily.SANS_SERIF
                else -> null
            }

    /**
     * Derived from the typeface's bold and italic flags, with a null typeface reported as NORMAL.
     */
    override val fontStyle: FontStyle
        get() {
            val typeface = font
            return if (typeface == null) {
                FontStyle.NORMAL
            } else if (typeface.isBold && typeface.isItalic) {
                FontStyle.BOLD_ITALIC
            } else if (typeface.isBold) {
                FontStyle.BOLD
            } else if (typeface.isItalic) {
                FontStyle.ITALIC
            } else {
                FontStyle.NORMAL
            }
        }
}
