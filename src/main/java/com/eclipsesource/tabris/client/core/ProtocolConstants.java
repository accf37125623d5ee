/*
 * Holds string literals as public static final constants, so other code can refer to property
 * keys, event names and custom-data keys by a Java name instead of repeating the literal. There is
 * no behavior and no state beyond these values. Each field is a compile-time constant, so the Java
 * compiler copies its value into every class that reads it, and a changed value takes effect there
 * only after those classes are recompiled. The only constructor is private, so the class is never
 * instantiated from outside. Several names share one value, and several values differ only in
 * letter case.
 */
package com.eclipsesource.tabris.client.core;

/**
 * The class is not declared final, but its single constructor is private, so no class outside this
 * one can call it through a subclass. Every member is static, so callers reach the values through
 * the class name alone.
 */
public class ProtocolConstants {

  // properties
  public static final String PROP_APP_ID = "id";
  /**
   * This value and the next one are spelled exactly like CUSTOM_DATA_AUTO_CAPITALIZE and
   * CUSTOM_DATA_AUTO_CORRECT. A string comparison alone therefore cannot tell whether a key came
   * from the property group or the custom-data group.
   */
  public static final String PROP_AUTO_CAPITALIZE = "autoCapitalize";
  public static final String PROP_AUTO_CORRECT = "autoCorrect";
  public static final String PROP_STATUS_BAR_THEME = "statusBarTheme";
  public static final String PROP_ALIGNMENT = "alignment";
  public static final String PROP_CHANGE = "change";
  public static final String PROP_FOCUS_CONTROL = "focusControl";
  public static final String PROP_HTML = "html";
  public static final String PROP_IMAGE = "image";
  public static final String PROP_INDEX = "index";
  public static final String PROP_ITEM_COUNT = "itemCount";
  public static final String PROP_LEFT = "left";
  public static final String PROP_METHOD = "method";
  public static final String PROP_PLATFORM = "platform";
  public static final String PROP_RIGHT = "right";
  public static final String PROP_SCREEN_HEIGHT = "screenHeight";
  public static final String PROP_SCREEN_WIDTH = "screenWidth";
  public static final String PROP_SELECTION_INDEX = "selectionIndex";
  public static final String PROP_ACTIVE = "active";
  public static final String PROP_ACTIVE_PAGE = "activePage";
  public static final String PROP_ADD = "add";
  public static final String PROP_AUTO = "auto";
  /**
   * Same literal as EVENT_BACKGROUND, just as PROP_FOREGROUND equals EVENT_FOREGROUND. Code that
   * receives only the string cannot tell whether it names a property or a system-wide event.
   */
  public static final String PROP_BACKGROUND = "background";
  public static final String PROP_BACKGROUND_IMAGE = "backgroundImage";
  public static final String PROP_BASELINE = "baseline";
  public static final String PROP_BOTTOM = "bottom";
  public static final String PROP_BOUNDS = "bounds";
  public static final String PROP_BUTTON = "button";
  public static final String PROP_BYTE_LENGTH = "byteLength";
  public static final String PROP_CANCEL = "cancel";
  public static final String PROP_CENTER_X = "centerX";
  public static final String PROP_CENTER_Y = "centerY";
  public static final String PROP_CHECKED = "checked";
  public static final String PROP_CHILDREN = "children";
  public static final String PROP_CLEAR = "clear";
  public static final String PROP_CLIP_CHILDREN = "clipChildren";
  public static final String PROP_CODE = "code";
  public static final String PROP_COLUMN_COUNT = "columnCount";
  public static final String PROP_CONTROL = "control";
  public static final String PROP_CORNER_RADIUS = "cornerRadius";
  /**
   * PROP_CUSTOM_DATA and PROP_DATA hold the same literal, so both names produce identical output
   * and match each other under equals. Changing one leaves the other as it is, because each field
   * carries its own literal.
   */
  public static final String PROP_CUSTOM_DATA = "data";
  public static final String PROP_DATA = "data";
  public static final String PROP_DATE_PATTERN = "datePattern";
  public static final String PROP_DATE_SEPARATOR = "dateSeparator";
  public static final String PROP_DAY = "day";
  public static final String PROP_DEFAULT_BUTTON = "defaultButton";
  public static final String PROP_DELAY = "delay";
  public static final String PROP_DELTA_X = "deltaX";
  public static final String PROP_DELTA_Y = "deltaY";
  public static final String PROP_DIRECTION = "direction";
  public static final String PROP_DISPLAY_MODE = "displayMode";
  public static final String PROP_DRAWINGS = "drawings";
  public static final String PROP_DURATION = "duration";
  public static final String PROP_EASING = "easing";
  public static final String PROP_EDITABLE = "editable";
  public static final String PROP_ELEVATION = "elevation";
  public static final String PROP_ENABLED = "enabled";
  public static final String PROP_END = "end";
  public static final String PROP_ERROR = "error";
  public static final String PROP_FINGERS = "fingers";
  public static final String PROP_FIRST_VISIBLE_INDEX = "firstVisibleIndex";
  public static final String PROP_FOCUSED = "focused";
  public static final String PROP_FONT = "font";
  public static final String PROP_FOREGROUND = "foreground";
  /**
   * This value and PROP_FULL_SCREEN differ by an underscore, so String.equals between them is
   * false. A lookup written with one never finds an entry stored under the other.
   */
  public static final String PROP_FULLSCREEN = "fullscreen";
  public static final String PROP_FULL_SCREEN = "full_screen";
  public static final String PROP_GET = "get";
  public static final String PROP_HEADERS = "headers";
  public static final String PROP_HEIGHT = "height";
  public static final String PROP_HIGHLIGHT_ON_TOUCH = "highlightOnTouch";
  public static final String PROP_HOURS = "hours";
  /**
   * Equal to PROP_APP_ID. Because Java interns string literals, both fields refer to the same
   * String object. Since equals is true anyway, either name can stand in for the other when
   * comparing.
   */
  public static final String PROP_ID = "id";
  public static final String PROP_INIT_SCRIPT = "initScript";
  public static final String PROP_INSERT = "insert";
  public static final String PROP_ITEM = "item";
  public static final String PROP_ITEMS = "items";
  public static final String PROP_ITEM_HEIGHT = "itemHeight";
  public static final String PROP_KEY = "key";
  /**
   * Shares its value with CUSTOM_DATA_KEYBOARD.
   */
  public static final String PROP_KEYBOARD = "keyboard";
  public static final String PROP_KEYS = "keys";
  public static final String PROP_LAST_VISIBLE_INDEX = "lastVisibleIndex";
  public static final String PROP_LAYOUT_DATA = "layoutData";
  public static final String PROP_LINE_SPACING = "lineSpacing";
  public static final String PROP_LOAD = "load";
  public static final String PROP_LOCK_LEFT = "lockLeft";
  public static final String PROP_LOCK_RIGHT = "lockRight";
  public static final String PROP_MARKUP_ENABLED = "markupEnabled";
  public static final String PROP_MAX_CHARS = "maxChars";
  public static final String PROP_MAX_LINES = "maxLines";
  public static final String PROP_MINUTES = "minutes";
  public static final String PROP_MODE = "mode";
  public static final String PROP_MONTH = "month";
  public static final String PROP_MOVE = "move";
  public static final String PROP_NORMAL = "normal";
  public static final String PROP_OPACITY = "opacity";
  public static final String PROP_ORIENTATION = "orientation";
  public static final String PROP_ORIGIN = "origin";
  public static final String PROP_PAGE_X = "pageX";
  public static final String PROP_PAGE_Y = "pageY";
  public static final String PROP_PARENT = "parent";
  public static final String PROP_PLACEMENT_PRIORITY = "placementPriority";
  /**
   * Lowercase, while EVENT_PLAYBACK is capitalized. The match is case-sensitive, so the property
   * key and the event name never compare equal. PROP_PRESENTATION and EVENT_PRESENTATION relate
   * the same way.
   */
  public static final String PROP_PLAYBACK = "playback";
  public static final String PROP_PRESENTATION = "presentation";
  public static final String PROP_PROPOSALS = "proposals";
  public static final String PROP_QUERY = "query";
  public static final String PROP_RECOGNIZED = "recognized";
  public static final String PROP_REFRESH_ENABLED = "refreshEnabled";
  public static final String PROP_REFRESH_INDICATOR = "refreshIndicator";
  public static final String PROP_RELOAD = "reload";
  public static final String PROP_REMOVE = "remove";
  public static final String PROP_REPEAT = "repeat";
  public static final String PROP_RESPONSE = "response";
  public static final String PROP_RESULT = "result";
  public static final String PROP_REVERSE = "reverse";
  public static final String PROP_ROTATION = "rotation";
  public static final String PROP_ROTATION_X = "rotationX";
  public static final String PROP_ROTATION_Y = "rotationY";
  public static final String PROP_SCALE_FACTOR = "scaleFactor";
  public static final String PROP_SCALE_X = "scaleX";
  public static final String PROP_SCALE_Y = "scaleY";
  public static final String PROP_SCRIPT = "script";
  public static final String PROP_SELECTED_IMAGE = "selectedImage";
  /**
   * Equal to EVENT_SELECTION_LOWER, and different from EVENT_SELECTION only in its first letter.
   * With equals, "selection" matches the lower variant and not "Selection".
   */
  public static final String PROP_SELECTION = "selection";
  public static final String PROP_SHELL = "shell";
  /**
   * Lowercase "start", whereas EVENT_START is "Start", so the two are distinct strings.
   */
  public static final String PROP_START = "start";
  public static final String PROP_STATE = "state";
  public static final String PROP_STYLE = "style";
  public static final String PROP_SUCCESS = "success";
  public static final String PROP_TARGET = "target";
  public static final String PROP_TEXT = "text";
  public static final String PROP_THUMB_OFF_COLOR = "thumbOffColor";
  public static final String PROP_THUMB_ON_COLOR = "thumbOnColor";
  public static final String PROP_TIME = "time";
  public static final String PROP_TIMEOUT = "timeout";
  public static final String PROP_TINT_COLOR = "tintColor";
  public static final String PROP_TITLE = "title";
  public static final String PROP_TOP = "top";
  public static final String PROP_TOTAL = "total";
  public static final String PROP_TOUCHES = "touches";
  public static final String PROP_TRACK_OFF_COLOR = "trackOffColor";
  public static final String PROP_TRACK_ON_COLOR = "trackOnColor";
  public static final String PROP_TRANSFORM = "transform";
  public static final String PROP_TRANSLATION = "translation";
  public static final String PROP_TRANSLATION_X = "translationX";
  public static final String PROP_TRANSLATION_Y = "translationY";
  public static final String PROP_TRANSLATION_Z = "translationZ";
  public static final String PROP_TYPE = "type";
  public static final String PROP_UNLOCK_LEFT = "unlockLeft";
  public static final String PROP_UNLOCK_RIGHT = "unlockRight";
  public static final String PROP_URL = "url";
  public static final String PROP_VALUE = "value";
  public static final String PROP_VELOCITY = "velocity";
  public static final String PROP_VISIBILITY = "visibility";
  public static final String PROP_WIDGET = "widget";
  public static final String PROP_WIDTH = "width";
  public static final String PROP_X = "x";
  public static final String PROP_Y = "y";
  public static final String PROP_YEAR = "year";
  /**
   * A plain "version" key, distinct from PROP_VERSION_ID ("versionId") and PROP_TABRIS_JS_VERSION
   * ("tabrisJsVersion"). Each must be looked up by its exact spelling.
   */
  public static final String PROP_VERSION = "version";
  public static final String PROP_MINIMUM = "minimum";
  public static final String PROP_MAXIMUM = "maximum";
  public static final String PROP_COOKIE = "cookie";
  public static final String PROP_ABORTED = "aborted";

  // client properties
  public static final String PROP_TABRIS_JS_VERSION = "tabrisJsVersion";
  public static final String PROP_RESOURCE_BASE_URL = "resourceBaseUrl";
  public static final String PROP_VERSION_ID = "versionId";
  /**
   * The field name says device language, but the value is just "language". A search for the
   * literal will not show the word "device".
   */
  public static final String PROP_DEVICE_LANGUAGE = "language";

  // further properties
  public static final String PROP_MESSAGE = "message";
  public static final String PROP_MODEL = "model";
  public static final String PROP_SCALE_MODE = "scaleMode";
  public static final String PROP_TOOLBAR_VISIBLE = "toolbarVisible";
  public static final String PROP_PROPERTIES = "properties";
  /**
   * Written in underscore style, unlike the camelCase toolbarVisible next to it. Deriving this key
   * from its neighbours' pattern would give a string that does not match.
   */
  public static final String PROP_CONTROLS_VISIBLE = "controls_visible";
  public static final String PROP_LENGTH_COMPUTABLE = "lengthComputable";
  public static final String PROP_FINISHED = "finished";
  public static final String PROP_LOADED = "loaded";
  public static final String PROP_LOADING = "loading";
  public static final String PROP_EMBEDDED = "embedded";
  public static final String PROP_TAB_BAR_LOCATION = "tabBarLocation";
  public static final String PROP_TOP_LEVEL = "topLevel";

  // events
  public static final String EVENT_SELECTION = "Selection";
  public static final String EVENT_SCROLL = "scroll";

  // touch events
  public static final String EVENT_TOUCH_START = "touchstart";
  public static final String EVENT_TOUCH_MOVE = "touchmove";
  public static final String EVENT_TOUCH_END = "touchend";
  public static final String EVENT_TOUCH_CANCEL = "touchcancel";

  // system-wide events
  public static final String EVENT_BACKGROUND = "background";
  public static final String EVENT_FOREGROUND = "foreground";

  // gesture events
  public static final String EVENT_SWIPE = "Swipe";
  public static final String EVENT_GESTURE = "gesture";
  public static final String EVENT_LONG_PRESS = "longpress";

  // Browser events
  public static final String EVENT_SHOW_PREVIOUS_PAGE = "ShowPreviousPage";
  public static final String EVENT_SHOW_PAGE = "ShowPage";
  public static final String EVENT_DOWNLOAD_PROGRESS = "DownloadProgress";

  // Shell event
  public static final String EVENT_SHELL_CLOSE = "Close";

  public static final String EVENT_STATE_CHANGE = "StateChange";

  /**
   * Capitalized form of "modify". EVENT_MODIFY_LOWERCASE holds the all-lowercase spelling as a
   * separate constant, and the two are not equal under String.equals.
   */
  public static final String EVENT_MODIFY = "Modify";
  public static final String EVENT_PLAYBACK = "Playback";

  // drawing events
  public static final String EVENT_DRAWING = "Drawing";

  public static final String EVENT_PRESENTATION = "Presentation";

  // Widget events
  public static final String EVENT_RESIZE = "Resize";

  // lowercase variant of the modify event
  public static final String EVENT_MODIFY_LOWERCASE = "modify";

  // Event for installing patch
  public static final String EVENT_PATCH_INSTALL = "patchInstall";

  public static final String EVENT_NAVIGATE = "navigate";

  // events for list
  public static final String EVENT_POPULATE_ITEM = "populateitem";
  /**
   * Lowercase "refresh" has no capitalized counterpart here. The LOWER suffix only marks the
   * spelling and does not mean a second form exists.
   */
  public static final String EVENT_REFRESH_LOWER = "refresh";
  public static final String EVENT_SELECTION_LOWER = "selection";
  /**
   * Both this value and EVENT_SELECTION ("Selection") start with a capital, but "DefaultSelection"
   * is a different string and never matches a selection check.
   */
  public static final String EVENT_DEFAULT_SELECTION = "DefaultSelection";

  // custom data properties
  public static final String CUSTOM_DATA_AUTO_CAPITALIZE = "autoCapitalize";
  public static final String CUSTOM_DATA_AUTO_CORRECT = "autoCorrect";
  public static final String CUSTOM_DATA_SPINNING_INDICATOR = "spinningIndicator";
  public static final String CUSTOM_DATA_KEYBOARD = "keyboard";
  public static final String CUSTOM_DATA_PAGING = "paging";
  public static final String CUSTOM_DATA_SHOW_TOUCH = "showTouch";
  public static final String CUSTOM_DATA_CLIENT_CANVAS = "clientCanvas";
  public static final String CUSTOM_DATA_SWIPE = "swipe";

  // events
  public static final String EVENT_REQUEST_INFO = "requestinfo";
  /**
   * Lowercase "focus" and "blur" are separate from the capitalized global "FocusIn" and
   * "FocusOut". None of the four strings is equal to another.
   */
  public static final String EVENT_FOCUS = "focus";
  public static final String EVENT_BLUR = "blur";
  /**
   * "BackNavigation" and the next constant "backnavigation" differ only in case. Each is matched
   * on its own, and neither equals the other.
   */
  public static final String EVENT_BACK_NAVIGATION = "BackNavigation";
  public static final String EVENT_BACK_NAVIGATION_LOWER = "backnavigation";
  public static final String EVENT_TOGGLE = "toggle";
  public static final String EVENT_TERMINATE = "terminate";

  // global events
  public static final String EVENT_FOCUS_IN = "FocusIn";
  public static final String EVENT_FOCUS_OUT = "FocusOut";
  /**
   * "resume" and "pause" are lowercase, while FocusIn and FocusOut in the same group are
   * capitalized. Their casing follows each name rather than the group.
   */
  public static final String EVENT_RESUME = "resume";
  public static final String EVENT_PAUSE = "pause";
  public static final String EVENT_ORIENTATIONCHANGE = "orientationchange";

  public static final String EVENT_ACCEPT = "accept";
  /**
   * "Run" and "Progress" are capitalized, while EVENT_ACCEPT just above is lowercase.
   */
  public static final String EVENT_RUN = "Run";
  public static final String EVENT_PROGRESS = "Progress";

  // search related events
  public static final String EVENT_SEARCH = "Search";
  /**
   * "createitem" is written as one lowercase word like "populateitem", while the related "Search"
   * event is capitalized.
   */
  public static final String EVENT_CREATE_ITEM = "createitem";

  public static final String EVENT_MENU_DETECT = "MenuDetect";
  public static final String EVENT_COMPLETION = "Completion";

  // mouse events
  public static final String EVENT_MOUSE_DOWN = "MouseDown";
  /**
   * The three mouse event names are capitalized and run together without separators, in contrast
   * to the lowercase touch names such as "touchmove".
   */
  public static final String EVENT_MOUSE_MOVE = "MouseMove";
  public static final String EVENT_MOUSE_UP = "MouseUp";

  /**
   * "Start" is capitalized and differs from PROP_START ("start"), so a case-sensitive comparison
   * keeps the event and the property apart.
   */
  public static final String EVENT_START = "Start";

  // opt for the class not to be instantiated
  private ProtocolConstants() {}

}
