/*
 * Keeps, for each view, the style strings last applied to it, and reports to an
 * OnStyleChangedListener only the styles whose node attribute differs from that cached value.
 * apply expands group styles, then for each style reads the node's attribute, compares it with the
 * view's ViewNodeStyle, updates the cache and fires the matching callback with OK and the
 * converted value, or RESTORE when the attribute has gone away. Two maps are shared across calls:
 * view to cached style, and node to the views styled for it. delete uses the second map to drop
 * the cached styles of every view registered for a node, while stop clears only the first.
 */
package com.torberex.gma.client.styles;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ButtonNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StylesManager {
    /**
     * Public so it can be used elsewhere, and also the attribute name looked up for
     * DEFAULT_TTF_COLOR.
     */
    public static final String STYLE_DEFAULT_TTF_COLOR = "defaultTTFColor";

    /**
     * Marker left in color ids and the font size when nothing was converted, such as when the
     * status is RESTORE; the listener receives it as is.
     */
    private static final int INVALID_INT = -1;
    /**
     * OK means the callback carries a new converted value, and RESTORE means the attribute went
     * from set to unset. NOK is only the starting value of each status: every path that sets a
     * changed flag also sets OK or RESTORE, so NOK does not reach a callback.
     */
    public enum Status {
        OK,
        NOK,
        RESTORE
    }
    /**
     * Each constant carries the attribute name passed to getStyleAttributeString. ALL, TEXT and
     * BACKGROUND have empty names because apply turns them into concrete styles, and the switch in
     * apply has no case for them.
     */
    public enum Style {
        ALL(""),
        TEXT(""),
        BACKGROUND(""),
        BACKGROUND_COLOR("backgroundColor"),
        TEXT_COLOR("textColor"),
        FONT_FAMILY("fontFamily"),
        FONT_SIZE("fontSize"),
        FONT_STYLE("fontStyle"),
        FONT_WEIGHT("fontWeight"),
        HIGHLIGHT_COLOR("highlightColor"),
        HIGHLIGHT_TEXT_COLOR("highlightTextColor"),
        SPELL_CHECK("spellCheck"),
        TEXT_FORMAT("textFormat"),
        DEFAULT_TTF_COLOR(STYLE_DEFAULT_TTF_COLOR);


        private String m_name;

        Style(String name) {
            this.m_name = name;
        }

        public String getName() {
            return m_name;
        }
    }

	/**
	 * Keyed by the view object, so the same view passed with different nodes shares one cached
	 * style.
	 */
	private final HashMap<Object, ViewNodeStyle> mViewStyles;
    /**
     * Lets delete find every view that was styled for a node; apply adds to it on each call.
     */
    private final HashMap<INode, List<Object>> mNodeViews;

    private final Activity mActivity;

    /**
     * The activity is needed to resolve the fallback highlight color resource and to convert font
     * sizes.
     */
    public StylesManager(Activity activity) {
        Log.v("public StylesManager(activity='", activity, "')");

		mViewStyles		= new HashMap<Object, ViewNodeStyle>();
        mNodeViews      = new HashMap<INode, List<Object>>();
		mActivity		= activity;
	}

    /**
     * Same as the overload below with a null style class, which is passed on to every
     * getStyleAttributeString lookup.
     */
    public void apply(OnStyleChangedListener callback, INode node, Object view, Style... stylesToUpdate) {
        Log.v("public void apply(callback='", callback, "', node='", node, "', view='", view, "', styles='", stylesToUpdate, "')");
		apply(callback, node, view, null, stylesToUpdate);
	}
	
	/**
	 * Callbacks fire synchronously inside this call, one style at a time, in the order of the
	 * expanded list. The view is cast to View only for the two highlight styles, so other styles
	 * work with any object as the view key.
	 */
	public void apply(OnStyleChangedListener callback, INode node, Object view, Class<?> styleClass, Style... stylesToUpdate) {
        Log.v("public void apply(callback='", callback, "', node='", node, "', view='", view, "', styles='", stylesToUpdate, "')");
        List<Style> stylesToUpdateInternal = new ArrayList<>();
        // ALL is honoured only as the single argument. For (ALL, TEXT_COLOR) the else branch adds
        // ALL itself, which then matches no case and has no effect.
        if(stylesToUpdate.length == 1 && stylesToUpdate[0] == Style.ALL) {
            stylesToUpdateInternal = Arrays.asList(Style.values());
        }
        else {
            for(Style style : stylesToUpdate) {
                if(style == Style.TEXT) {
                    // SPELL_CHECK and DEFAULT_TTF_COLOR are not part of the TEXT group. Duplicates
                    // are kept: (TEXT, TEXT_COLOR) lists TEXT_COLOR twice, and the second pass
                    // finds the cache already equal and reports nothing.
                    stylesToUpdateInternal.addAll(
                            Arrays.asList(
                                    Style.TEXT_COLOR,
                                    Style.HIGHLIGHT_TEXT_COLOR,
                                    Style.FONT_FAMILY,
                                    Style.FONT_SIZE,
                                    Style.FONT_STYLE,
                                    Style.FONT_WEIGHT,
                                    Style.TEXT_FORMAT));
                }
                else if(style == Style.BACKGROUND) {
                    // BACKGROUND covers the plain background and the highlight background, both
                    // reported through onBackgroundColorChanged.
                    stylesToUpdateInternal.addAll(Arrays.asList(Style.BACKGROUND_COLOR, Style.HIGHLIGHT_COLOR));
                }
                else {
                    stylesToUpdateInternal.add(style);
                }
            }
        }

		// All flags, ids and statuses are reset per style, so the callbacks after the switch
		// report only the style handled in this pass.
		for(Style style : stylesToUpdateInternal) {
			boolean defaultTTFColorChanged	= false;
			boolean backgroundColorChanged	= false;
			boolean	highlightChanged		= false;
			boolean textColorChanged		= false;
			boolean highlightTextColorChanged	= false;
	        boolean textFontSizeChanged		= false;
	        boolean textFontFamilyChanged	= false;
	        boolean textFontWeightChanged	= false;
	        boolean textFontStyleChanged	= false;
			boolean spellCheckChanged		= false;
			boolean textFormatChanged		= false;

			int		defaultTTFColorId		= INVALID_INT;
			int		backgroundColorId		= INVALID_INT;
			int		highlightBackgroundColorId = INVALID_INT;
			int		textColorId				= INVALID_INT;
			int		highlightTextColorId	= INVALID_INT;
			float	fontSize				= INVALID_INT;
	        Typeface typeface               = null;

			// Overwritten whenever the spell check callback fires, so on RESTORE the listener
			// receives null rather than this default.
			String	spellCheck				= "yes"; // Default value
			String	textFormat				= null;
			Status	defaultTTFStatus		= Status.NOK;
			Status	backgroundColorStatus	= Status.NOK;
			Status	highlightColorStatus	= Status.NOK;
			Status	textColorStatus			= Status.NOK;
			Status	highlightTextColorStatus= Status.NOK;
			Status	fontSizeStatus			= Status.NOK;
	        Status  typefaceStatus          = Status.NOK;
			Status	spellCheckStatus		= Status.NOK;
			Status	textFormatStatus		= Status.NOK;

			// Looked up on every pass. Only the first pass for a new view creates the entry, so
			// its cached values start out null and any non-null attribute counts as a change.
			ViewNodeStyle nodeStyle = mViewStyles.get(view);
			boolean isNewStyle = (nodeStyle == null);
            List<Object> views = mNodeViews.get(node);
            boolean isNewNodeView = (views == null);

			// If we don't have any style for that view, it means its not styled
			if (isNewStyle) {
				nodeStyle = new ViewNodeStyle();
				mViewStyles.put(view, nodeStyle);
			}

            // If we don't have any view for that node, put the view in and store it
            if(isNewNodeView) {
                views = new ArrayList<>();
                views.add(view);
                mNodeViews.put(node, views);
            }
            else if(!views.contains(view)) {
                views.add(view);
            }

			switch(style) {
				// Change is detected with a null-safe compare of the cached and new strings.
				// Example: cached "red" and new null gives changed with RESTORE, while cached null
				// and new null gives no change and no callback.
				case BACKGROUND_COLOR: {
					// 1 - Get the node background color attribute
					String newColorString = node.getStyleAttributeString(style.getName(), styleClass);
					
					// 2 - Check if something has changed
					if(nodeStyle.getBackgroundColor() == null) {
						backgroundColorChanged = (newColorString != null);
					}
					else {
						backgroundColorChanged = !nodeStyle.getBackgroundColor().equals(newColorString);
					}
					
					if (backgroundColorChanged) {
						// 3 - Store new background color and get the int value
						nodeStyle.setBackgroundColor(newColorString);
						// The new string, null included, is cached before conversion, so the next
						// apply compares against it.
						backgroundColorStatus = (newColorString != null) ? Status.OK : Status.RESTORE;

						// 4 - Convert the color
						if(backgroundColorStatus == Status.OK) {
							// The background color is converted with false as the second argument,
							// unlike the highlight colors, which pass true.
							backgroundColorId = StyleHelper.stringColorToColorId(newColorString, false);
						}
					}
				}
				break;
				case DEFAULT_TTF_COLOR: {
					// 1 - Get the node default TTF color attribute
					String newColorString = node.getStyleAttributeString(style.getName(), styleClass);

					// 2 - Check if something has changed
					if(nodeStyle.getDefaultTTFColor() == null) {
						defaultTTFColorChanged = (newColorString != null);
					}
					else {
						defaultTTFColorChanged = !nodeStyle.getDefaultTTFColor().equals(newColorString);
					}

					if (defaultTTFColorChanged) {
						// 3 - Store new default TTF color and get the int value
						nodeStyle.setDefaultTTFColor(newColorString);
						// Same pattern as the background color, reported through
						// onDefaultTTFColorChanged.
						defaultTTFStatus = (newColorString != null) ? Status.OK : Status.RESTORE;

						// 4 - Convert the color
						if (defaultTTFStatus == Status.OK) {
							defaultTTFColorId = StyleHelper.stringColorToColorId(newColorString, false);
						}
					}
				}
				break;
				// No color comparison here: while the view is highlighted, every apply reports OK
				// again. Once it is no longer highlighted, RESTORE is reported a single time,
				// because the flag in the cache is cleared.
				case HIGHLIGHT_COLOR: {
					// 1 - Check if the view is being highlighted
					boolean viewIsHighlighted = StyleManagerHelper.viewIsHighlighted((View)view, node);

                    if(viewIsHighlighted) {
                        highlightChanged = true;
                        nodeStyle.setIsBackgroundHighlighted(true);

                        String newColorString = node.getStyleAttributeString(style.getName(), styleClass);
                        highlightColorStatus = Status.OK;

                        if(newColorString != null) {
                            highlightBackgroundColorId = StyleHelper.stringColorToColorId(newColorString, true);
                        }
                        else {
                            // With no highlight color attribute, the activated_background color
                            // resource of the activity is used.
                            highlightBackgroundColorId = ActivityHelper.getColor(mActivity, R.color.activated_background);
                        }
                    }
                    else {
                        if(nodeStyle.isBackgroundHighlighted()) {
                            highlightChanged = true;
                            nodeStyle.setIsBackgroundHighlighted(false);
                            highlightColorStatus = Status.RESTORE;
                        }
                    }
				}
				break;
				case HIGHLIGHT_TEXT_COLOR: {
					// 1 - Check if the view is being highlighted
					boolean viewIsHighlighted = StyleManagerHelper.viewIsHighlighted((View)view, node);
					// The highlight text color is tracked only while highlighted. A plain text
					// color change goes through TEXT_COLOR.
					if (viewIsHighlighted) {
						// 2 - Get the node highlight text color attribute
						String newColorString = node.getStyleAttributeString(style.getName(), styleClass);
						
						// 3 - Check if something has changed
						if(nodeStyle.getHighlightTextColor() == null) {
							highlightTextColorChanged = (newColorString != null);
						}
						else {
							highlightTextColorChanged = !nodeStyle.getHighlightTextColor().equals(newColorString);
						}
						
						if (highlightTextColorChanged) {
							// 4 - Store new highlight text color and get the int value
							nodeStyle.setHighlightTextColor(newColorString);
							highlightTextColorStatus = (newColorString != null) ? Status.OK : Status.RESTORE;
							
							if (highlightTextColorStatus == Status.OK) {
								highlightTextColorId = StyleHelper.stringColorToColorId(newColorString, true);
							}
						}
					}
					else {
						// Clearing the cached value on leaving the highlight makes the next
						// highlight report its text color again, even if the attribute did not
						// change.
						highlightTextColorChanged = (nodeStyle.getHighlightTextColor() != null);
						highlightTextColorStatus = (highlightTextColorChanged) ? Status.RESTORE : Status.NOK;
						nodeStyle.setHighlightTextColor(null);
					}
				}
				break;
				case TEXT_COLOR: {
					// 1 - Get the node text color attribute
					String newColorString = node.getStyleAttributeString(style.getName(), styleClass);
					
					// 2 - Check if something has changed
					if(nodeStyle.getTextColor() == null) {
						textColorChanged = (newColorString != null);
					}
					else {
						textColorChanged = !nodeStyle.getTextColor().equals(newColorString);
					}
					
					if (textColorChanged) {
						// 3 - Store new text color and get the int value
						nodeStyle.setTextColor(newColorString);
						textColorStatus = (newColorString != null) ? Status.OK : Status.RESTORE;
						
						// 4 - Convert the text color
						if (textColorStatus == Status.OK) {
							// A white text color on a ButtonNode is converted with false instead
							// of true. Every other text color passes true.
							if (newColorString.equals("white") && node instanceof ButtonNode) {
								textColorId = StyleHelper.stringColorToColorId(newColorString, false);
							}
							else {
								textColorId = StyleHelper.stringColorToColorId(newColorString, true);
							}
						}
					}
				}
				break;
				case FONT_SIZE: {
					// 1 - Get the new text font size
					String newStyleSize = node.getStyleAttributeString(style.getName(), styleClass);
					
					// 2 - Check if something has changed
                    if(nodeStyle.getTextFontSize() == null) {
                        textFontSizeChanged = (newStyleSize != null);
                    }
                    else {
                        textFontSizeChanged = !nodeStyle.getTextFontSize().equals(newStyleSize);
                    }

					if(textFontSizeChanged) {
						// 3 - Update and convert text font size
						nodeStyle.setTextFontSize(newStyleSize);
						fontSizeStatus = (newStyleSize != null) ? Status.OK : Status.RESTORE;
						
						if (fontSizeStatus == Status.OK) {
							// The size string is converted with the activity. On RESTORE the
							// listener gets -1 as the size.
							fontSize = StyleManagerHelper.convertStyleFontSizeToFloat(mActivity, newStyleSize);
						}
					}
				}
				break;
				case FONT_FAMILY:
				case FONT_WEIGHT:
                // The three font styles share one case because a single typeface is built from all
                // three attributes. Each of them reads all three, whichever style triggered the
                // case.
                case FONT_STYLE: {
					// 1 - Get the new text font values
                    String newFontFamily = node.getStyleAttributeString(Style.FONT_FAMILY.getName(), styleClass);
					String newFontWeight = node.getStyleAttributeString(Style.FONT_WEIGHT.getName(), styleClass);
					String newFontStyle = node.getStyleAttributeString(Style.FONT_STYLE.getName(), styleClass);

					// 2 - Check if something has changed

                    if(nodeStyle.getTextFontFamily() == null) {
                        textFontFamilyChanged = (newFontFamily != null);
                    }
                    else {
                        textFontFamilyChanged = !nodeStyle.getTextFontFamily().equals(newFontFamily);
                    }

                    if(nodeStyle.getTextFontWeight() == null) {
                        textFontWeightChanged = (newFontWeight != null);
                    }
                    else {
                        textFontWeightChanged = !nodeStyle.getTextFontWeight().equals(newFontWeight);
                    }

                    if(nodeStyle.getTextFontStyle() == null) {
                        textFontStyleChanged = (newFontStyle != null);
                    }
                    else {
                        textFontStyleChanged = !nodeStyle.getTextFontStyle().equals(newFontStyle);
                    }

					// This break leaves only the switch. The flags are all false, so no typeface
					// callback fires. With ALL, FONT_FAMILY updates the cache first and FONT_STYLE
					// and FONT_WEIGHT stop here.
					if((!textFontFamilyChanged) && (!textFontWeightChanged) && (!textFontStyleChanged)) {
						break;
					}

                    if(textFontFamilyChanged) {
                        // 3 - Update text font family
                        nodeStyle.setTextFontFamily(newFontFamily);
                    }

                    if(textFontWeightChanged) {
                        // 3 - Update text font weight
                        nodeStyle.setTextFontWeight(newFontWeight);
                    }

                    if(textFontStyleChanged) {
                        // 3 - Update text font style
                        nodeStyle.setTextFontStyle(newFontStyle);
                    }

                    // OK if any of the three attributes is present, and the missing ones go to the
                    // converter as null. RESTORE only when all three have been removed.
                    if((newFontFamily != null) || (newFontWeight != null) || (newFontStyle != null)) {
                        typefaceStatus = Status.OK;
                    }
                    else {
                        typefaceStatus = Status.RESTORE;
                    }

                    if(typefaceStatus == Status.OK) {
                        typeface = StyleManagerHelper.convertStyleFontStylesToTypeface(
                                newFontStyle,
                                newFontWeight,
                                newFontFamily);
                    }
				}
                break;
				case SPELL_CHECK: {
                    // 1 - Get the spell check value for that node
                    String newSpellCheck    = node.getStyleAttributeString(style.getName());

                    // 2 - Check if something has changed
                    if(nodeStyle.getSpellCheck() == null) {
                        spellCheckChanged = (newSpellCheck != null);
                    }
                    else {
                        spellCheckChanged = !nodeStyle.getSpellCheck().equals(newSpellCheck);
                    }

                    if(spellCheckChanged) {
                        // 3 - Update spell check
                        nodeStyle.setSpellCheck(newSpellCheck);
                        spellCheckStatus = (newSpellCheck != null) ? Status.OK : Status.RESTORE;
                        spellCheck = newSpellCheck;
                    }
				}
				break;
				case TEXT_FORMAT: {
					// 1 - Get the text format value for that node
					String newTextFormat = node.getStyleAttributeString(style.getName());

                    // 2 - Check if something has changed
                    if(nodeStyle.getTextFormat() == null) {
                        textFormatChanged = (newTextFormat != null);
                    }
                    else {
                        textFormatChanged = !nodeStyle.getTextFormat().equals(newTextFormat);
                    }

                    if(textFormatChanged) {
                        // 3 - Update text format
                        nodeStyle.setTextFormat(newTextFormat);
                        textFormatStatus = (newTextFormat != null) ? Status.OK : Status.RESTORE;
                        // Passed to onTextFormatChanged below, and null on RESTORE.
                        textFormat = newTextFormat;
                    }
				}
                break;
			}

			// If ... background color has changed
			if(backgroundColorChanged) {
				// The background callback is tagged STYLE so the listener can tell it apart from
				// the highlight background reported further down with HIGHLIGHT.
				callback.onBackgroundColorChanged(backgroundColorStatus, backgroundColorId, StyleHelper.From.STYLE);
			}

	        // If TTF color has changed
	        if(defaultTTFColorChanged) {
	            callback.onDefaultTTFColorChanged(defaultTTFStatus, defaultTTFColorId, StyleHelper.From.STYLE);
	        }
			
			// If ... highlight color has changed
			if(highlightChanged) {
				// Highlight background changes go through the same callback as plain background
				// changes, with HIGHLIGHT as the source.
				callback.onBackgroundColorChanged(highlightColorStatus, highlightBackgroundColorId, StyleHelper.From.HIGHLIGHT);
			}

	        // ... text color has changed
	        if (textColorChanged) {
	            callback.onTextColorChanged(textColorStatus, textColorId, StyleHelper.From.STYLE);
	        }
			
			// ... highlight text color has changed
			if (highlightTextColorChanged) {
				// Highlight text color changes share onTextColorChanged with the plain text color
				// and differ only by source.
				callback.onTextColorChanged(highlightTextColorStatus, highlightTextColorId, StyleHelper.From.HIGHLIGHT);
			}
			
			// ... text font size has changed
			if (textFontSizeChanged) {
				callback.onTextFontSizeChanged(fontSizeStatus, fontSize);
			}
			
			// ... text font family or weight or style have changed
			if (textFontFamilyChanged || textFontWeightChanged || textFontStyleChanged) {
	            // One typeface callback covers all three font flags. The typeface is null on
	            // RESTORE.
	            callback.onTextTypefaceChanged(typefaceStatus, typeface);
	        }
			
			// ... spell check has changed
			if (spellCheckChanged) {
				callback.onSpellCheckChanged(spellCheckStatus, spellCheck);
			}

			if (textFormatChanged) {
				callback.onTextFormatChanged(textFormatStatus, textFormat);
			}
		}
	}

	/**
	 * Only the view cache is cleared; the node-to-view lists stay. After this, the next apply
	 * treats every view as unstyled and reports each present attribute as a change.
	 */
	public void stop() {
        Log.v("public void stop()");

		mViewStyles.clear();
	}

    /**
     * Styles of views listed under this node are dropped even if the same view object was also
     * registered under another node.
     */
    public void delete(AbstractNode node) {
        Log.v("public void delete(node='", node, "')");

        // Removing the node entry also means a later apply for this node starts a fresh view list.
        List<Object> views = mNodeViews.remove(node);

        if(views != null) {
            for(Object view : views) {
                mViewStyles.remove(view);
            }
        }
    }
}
