package com.torberex.gma.client.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Gravity;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.NodesManager;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.core.android.FilteredIterator;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.ColorHelper;
import com.torberex.gma.vm.DvmEvents;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings("JavaDoc")
public abstract class AbstractNode implements INode
{
   /**
    * Base enumeration for the attributes of a GWC document.
    * <p>
    * There are to values for an enumeration constant: one is the full name (in xml) and the other is the short name (in
    * the Gwc protocol). In any case, their values could be null.
    */
   public enum AttributeType
   {
      /** An unknown attribute */
      UNKNOWN (null, null),

      /** Accelerator text. */
      ACCELERATOR_KEY1 ("acceleratorKey1", "aK1"),
      /** Accelerator text. */
      ACCELERATOR_KEY3 ("acceleratorKey3", "aK3"),
      /** Accelerator text. */
      ACCELERATOR_NAME ("acceleratorName", "aN"),
      /** Accelerator text. */
      ACCELERATOR_NAME2 ("acceleratorName2", "aN2"),
      /** Accelerator text. */
      ACCELERATOR_NAME3 ("acceleratorName3", "aN3"),
      /** Accelerator text. */
      ACCELERATOR_NAME4 ("acceleratorName4", "aN4"),
      /** A string representing the accessory type of the item */
      ACCESSORY_TYPE ("accessoryType", "at"),
      /** Name of a declared action. */
      ACTION ("action", "an"),
      /** Name of an image used for buttons & tables. */
      ACTION_IMAGE ("actionImage", "actionImage"),
      /** The text of an action for buttons a& tables. */
      ACTION_TEXT ("actionText", "actionText"),
      /** Shows if a table action is currently active. */
      ACTION_ACTIVE ("actionActive", "aa"),
      /** Index of the dialog field that is linked to the action. */
      ACTION_ID_REF ("actionIdRef", "actionIdRef"),
      /** Is this element active, or should it be greyed out? */
      ACTIVE ("active", "a"),
      /** For TableColumn nodes this is the formatted aggregate value. */
      AGGREGATE_TEXT ("aggregateText", "aTx"),
      /** The operation used to calculate the aggregate value. */
      AGGREGATE_TYPE ("aggregateType", "aTp"),
      /** For TableColumn nodes this is the aggregate value. */
      AGGREGATE_VALUE ("aggregateValue", "aV"),
      /** "top", "left", etc. */
      ANCHOR ("anchor", "anc"),
      /** The name of the form field that gets focus after pressing ENTER. */
      AUTO_NEXT ("autoNext", "auN"),
      /** When true, the entire image is scaled. When false, only the vertex positions are scaled. */
      AUTO_SCALE ("autoScale", "auS"),
      /** Make the text blink. */
      BLINK ("blink", "bl"),
      /** Make the text bold. */
      BOLD ("bold", "bo"),
      /** When 'none' or not set, there is no border. */
      BORDER ("border", "bd"),
      /** Max. number of rows in clone menu (= max. size of previously used inputs). */
      BUFFER_SIZE ("bufferSize", "bS"),
      /** Build used for the front-end. */
      BUILD ("build", null),
      /** If true, the text of all type='button' actions in the tool is hidden. */
      BUTTON_TEXT_HIDDEN ("buttonTextHidden", "bTH"),
      /** Century cutoff year. Years >= cutoff and <= 99 (such as year 09, set with GET_FLD_BUF(id_year) ) are set */
      /* to (current century) + year */
      /* e.g. if cutoff is 30, then year 05 becomes year (e.g. 2005). */
      /* Years 00 to 29 become (e.g. 2000-2029). */
      CENTURY ("century", "cent"),
      /** charLengthSemantics attribute for VarchTab nodes. */
      CHAR_LENGTH_SEMANTICS ("charLengthSemantics", null),
      /** A keyword used to identify several Nodes as belonging together. */
      CLASS_NAME ("className", "cN"),
      /** The currently selected node of a 2D canvas. */
      CLICKED_CANVAS_ITEM_ID ("clickedCanvasItemId", "cCII"),
      /** If flag_cols, let cols be cloned with a clone menu command. */
      CLONE_COLUMNS ("cloneColumns", "clCol"),
      /** How often may the field be cloned. Default = 1. */
      CLONE_COUNT ("cloneCount", "clCou"),
      /** Column name for TableColumn nodes. */
      COL_NAME ("colName", "colN"),
      /** The foreground color of the text. */
      COLOR ("color", "c"),
      /** Identical to COLOR, but an attribute for TableColumn, Form elements and Labels. */
      COLOR_CONDITION ("colorCondition", null),
      /** The number of fields on a screen record by which the FORM frame shall be split. */
      COLUMN_COUNT ("columnCount", "colC"),
      /** If FgLnExec is set to true, display the value of dialog field id_comment (if non-empty). */
      COMMENT ("comment", "cm"),
      /** The number of the comment line. */
      COMMENT_LINE ("commentLine", "cL"),
      /** If true, the comment (message1) line is cleared on entry to the input. */
      COMMENT_LINE_HIDDEN ("commentLineHidden", "cLH"),
      /** Component type */
      COMPONENT_TYPE ("componentType", "cpT"),
      /** If true, .4gl TextTab read/write binary stream chunks of 512 bytes are compressed (default is false). */
      COMPRESS ("compress", null),
      /** Indicates whether GAS should automatically compress files. */
      COMPRESSION ("compression", null),
      /** This attribute is only allowed inside the startAUI element. */
      CONFIG ("config", "cfg"),
      /** The identifier of the folder that contains the node. */
      CONTAINER ("container", "cont"),
      /** If id_contextmenu is given, display a context (pop-up) menu with the commands of that menu. */
      CONTEXT_MENU ("contextMenu", "cM"),
      /** Number of rows in the table. */
      COUNT ("count", "cnt"),
      /** The currently selected column of a table. */
      CURRENT_COLUMN ("currentColumn", "cC"),
      /** Id of the currently selected row for tree (=parent rows only!) */
      CURRENT_PARENT_ROW ("currentParentRow", "cPR"),
      /** Id of the currently selected row, as returned by Matrix nodes. */
      CURRENT_ROW ("currentRow", "cR"),
      /** Addresses the window that is currently top-most. */
      CURRENT_WINDOW ("currentWindow", "cW"),
      /** Value of the attribute CURSOR of a window. */
      CURSOR ("cursor", "cu"),
      /** Treat the field with the given identifier as if the cursor was inside it. */
      CURSOR2 ("cursor2", "cu2"),
      /** Datatype of values stored in an array. */
      DATA_TYPE ("dataType", "dtT"),
      /** Single-digit century for dates without one. (3 -> 2003). */
      DB_CENTURY ("dbCentury", "dbC"),
      /** Default date, to be used in case date columns or input fields contain an empty string. */
      DB_DATE ("dbDate", "dbD"),
      /** The decimal separator for an input field for floating point numbers. */
      DECIMAL_SEPARATOR ("decimalSeparator", "dS"),
      /** The default value of the form field. */
      DEFAULT_VALUE ("defaultValue", null),
      /** In table view, defines if it should show a column with action_image. */
      DEFAULT_VIEW ("defaultView", "dV"),
      /** A list of allowed delimiters for items. */
      DELIMITERS ("delimiters", "dlim"),
      /** Store the action id_detail_action. */
      DETAIL_ACTION ("detailAction", "detailAction"),
      /** "DoubleClick", "OnFocus", "OnAccepted" etc. */
      DIALOG_EVENT_TYPE ("dialogEventType", "dET"),
      /** The type of the current dialog ("Input", "Construct", "DisplayArray", ...). */
      DIALOG_TYPE ("dialogType", "dT"),
      /** The thickness of the line used to draw an arc. */
      DIAMETER ("diameter", "dia"),
      /** Contains the variable name that defines the size of the dynamic array. */
      DIM ("dim", null),
      /** If existing, display a disclosure indicator when drawing a row. */
      DISCLOSURE_INDICATOR ("disclosureIndicator", "dI"),
      /** When true, not all DialogNode folders and elements have been sent to the GWC. */
      DIRTY ("dirty", null),
      /** This attribute disables a widget: the content is read-only, and the widget appears disabled (typically greyed). */
      DISABLED ("disabled", "d"),
      /** Node idRef for an asychronous request */
      DND_ACCEPTED ("dndAccepted", "dnA"),
      /** Contains the contents of the clipboard, buffered by the druacdriver. */
      DND_BUFFER ("dndBuffer", "dnB"),
      /** If set the ACTION "ACCEPT DRAG" can be executed to get the data from the dial.performDrag call. */
      DND_CAN_COPY ("dndCanCopy", "dnCC"),
      /** If set the clients should move the data out of the source. */
      DND_CAN_MOVE ("dndCanMove", "dnCM"),
      /** If set, allows dropping dragged data on the table cells or a row spaces. */
      DND_FEEDBACK ("dndFeedback", "dnF"),
      /** Contains the node idRef from which drag and drop operation has started. */
      DND_ID_REF ("dndIdRef", "dnIR"),
      /** Contains all MimeType of the data that has been dragged. */
      DND_MIME_TYPES ("dndMimeTypes", "dnMT"),
      /** It specifies the Drag and Drop operation. */
      DND_OPERATION ("dndOperation", "dnO"),
      /** Holds the (single) name of the MimeType accepted by a VarcharTab node. */
      DND_REQUIRED_MIME_TYPE ("dndRequiredMimeType", "dnRMT"),
      /** If TRUE, double clicking on the node will execute the "DoubleClick" event, else it'll execute the "OnAccepted". */
      DOUBLE_CLICK ("doubleClick", "dblC"),
      /** Indicates whether GAS should encapsulate event messages.. */
      ENCAPSULATION ("encapsulation", null),
      /** The Codeset that is customarily used to write transferred char/varchar to a file (UTF-8, ISO-8859-1, etc.). */
      ENCODING ("encoding", null),
      /** The second ordinate for lines in a 2D canvas. */
      END_X ("endX", "eX"),
      /** The first ordinate for lines in a 2D canvas. */
      END_Y ("endY", "eY"),
      /** If the FormField node belonging to this attribute has a runtime error in it, the line_no of that error. */
      ERROR_LINE ("errorLine", "eL"),
      /** Indicates whether GAS should encapsulate fields.. */
      EXEC ("exec", null),
      /** NODEs that represent foldable elements, such as trees & menus are true when expanded, false when collapsed. */
      EXPANDED ("expanded", "ex"),
      /** Indicates which column of a tree folder is currently expanded. */
      EXPANDED_COLUMN ("expandedColumn", "exC"),
      /** Width of the arc in a 2D canvas in degrees (converted to 1/64es by the driver). */
      /** Puts a degree behind the number using #. */
      EXTENT_DEGREES ("extentDegrees", "extDg"),
      /** The id of the field in the IsInput tag is linked to*/
      FIELD_ID ("fieldId", "fId"),
      /** The id of the field  whose FORM FIELD node is linked to this node*/
      FIELD_ID_REF ("fieldIdRef", "fIdR"),
      /** Controls whether the form is ordered by FORM FIELD, CONSTRAINED FIELDS or UNCONTRAINED FIELDS */
      FIELD_ORDER ("fieldOrder", "fO"),
      /** The field selection mode (move, select, etc.) */
      FIELD_SELECTION ("fieldSelection", "fS"),
      /** -File name to be transferred. */
      FILE_NAME ("fileName", null),
      /** -Indicates whether GAS should use file transfer.. */
      FILETRANSFER ("filetransfer", null),
      /** The interior color (outside the lines) of a box or arc in a 2D canvas. */
      FILL_COLOR ("fillColor", "fC"),
      /** Like pattern but for types char, varchar. */
      FILTER ("filter", "filter"),
      /** If flag_foc != NO, it means that the dialog field attached to this TabFrame node is the focused node. */
      FOCUS ("focus", "foc"),
      /** Links this field to a webComponent */
      FOCUS_ON_FIELD ("focusOnField", "focusOnField"),
      /** Variable pitch, fixed pitch or default. */
      FONT_PITCH ("fontPitch", "fP"),
      /** Number of the line that contains the form. */
      FORM_LINE ("formLine", "fL"),
      /** The formatting string for the field. */
      FORMAT ("format", "fmt"),
      /** Used by GWC tests only: if true, don't use the minWidth/minHeight attributes of children to position them. */
      GRID_CHILDREN_IN_PARENT ("gridChildrenInParent", "gCIP"),
      /** Size of the grid in the vertical dimensions. */
      GRID_HEIGHT ("gridHeight", "gH"),
      /** Size of the grid in the horizontal dimensions. */
      GRID_WIDTH ("gridWidth", "gW"),
      /** True if the TreeItem with that ID contains other items. */
      HAS_CHILDREN ("hasChildren", "hC"),
      /** Height of the widget. */
      HEIGHT ("height", "h"),
      /** Phantom field which permits manipulations of online help strings. */
      HELP_NUM ("helpNum", "hNm"),
      /** Hide the Notify Server Node. */
      HIDDEN ("hidden", "hi"),
      /** The reference for the File Drag and Drop operation. */
      HREF ("href", "href"),
      /** ID of the hidden column that contains the data of a tree. */
      ID_COLUMN ("idColumn", "idC"),
      /** A string containing the path to the image to display in a button. The format for identifying images is */
      /* platform-dependent. */
      IMAGE ("image", "im"),
      /** Name of a bitmap used in GWC tree to show that a subtree is collapsed. */
      IMAGE_COLLAPSED ("imageCollapsed", "imCp"),
      /** Name of a bitmap used in GWC tree column headers. */
      IMAGE_COLUMN ("imageColumn", "imCm"),
      /** Name of a bitmap used in GWC tree to show that a subtree is expanded. */
      IMAGE_EXPANDED ("imageExpanded", "imE"),
      /** Name of a bitmap used in GWC tree to show that a node has no sub-trees. */
      IMAGE_LEAF ("imageLeaf", "imL"),
      /** The name of the TorbeRex Include file. */
      INCLUDE ("include", "inc"),
      /** Indicates which function GAS should run when starting.. */
      INITIALIZER ("initializer", null),
      /** Only in GWC: when true, an editable Form Element of type varchar is displayed as a wrapping edit box. */
      INPUT_WRAP ("inputWrap", null),
      /** Used by the protocol handler to resolve client code generation choices. */
      INTERFACE_VERSION ("interfaceVersion", null),
      /** True if that item can be used as hot key (small buttons in status bar) */
      IS_HOT_KEY ("isHotKey", "isHK"),
      /** True of the table column is a Tree -> HideableArray[0] list. */
      IS_NODE_COLUMN ("isNodeColumn", "iNC"),
      /** Is it permitted to enter null (empty) values for the field? */
      IS_NULL ("isNull", "isN"),
      /** Is it a password field? */
      IS_PASSWORD ("isPassword", "isPw"),
      /** Only used for internal Form Fields, such as pseudo dialog variables. */
      IS_SYSTEM ("isSystem", "isS"),
      /** Used by table nodes for tree views. */
      IS_TREE ("isTree", "iT"),
      /** True if the Timer is currently on. */
      IS_TIMER ("isTimer", "isTimer"),
      /** The alignment of the text. */
      JUSTIFY ("justify", "j"),
      /** The virtual/software keyboard a client must show for users. */
      KEYBOARD_HINT ("keyboardHint", "kh"),
      /** The maximum length of the edit box. */
      MAX_LENGTH ("maxLength", "mxL"),
      /** Number of the line which contains the field. */
      MENU_LINE ("menuLine", "menL"),
      /** Number of the line that displays messages. */
      MESSAGE_LINE ("messageLine", "msgL"),
      /** Minimum height of the widget. */
      MIN_HEIGHT ("minHeight", "mnH"),
      /** Minimum width of the widget. */
      MIN_WIDTH ("minWidth", "mnW"),
      /** The name of the module that contains the .42m to run. */
      MODULE_NAME ("moduleName", "modN"),
      /** Allow selection of more than one row simultaneously (for Notify Server actions) */
      MULTI_ROW_SELECTION ("multiRowSelection", "mRS"),
      NAME ("name", "n"),
      /** The field can not be modified by the user or by the program. Corresponds to the .4gl attribute same name. */
      NO_ENTRY ("noEntry", "nE"),
      /** If true, the filter button (for filtered searches through Matrix nodes) is not shown. */
      NO_FILTER ("noFilter", "noFilter"),
      /** The id of the Node for which this information is sent. */
      NODE_ID_REF ("nodeIdRef", "nId"),
      /** If FGL_TAG.notNull is set to TRUE, notNull is set to true and the field may not contain a null value. */
      NOT_NULL ("notNull", "nN"),
      /** If set to 1, a Table Column can not be edited even though it has type='edit'. */
      NOT_EDITABLE ("notEditable", "notEditable"),
      /** Alignment of numeric fields. Note: numeric fields are by default right-aligned. */
      NUM_ALIGN ("numAlign", "nA"),
      /** Offset used to translate stuff for GWC tests. */
      OFFSET ("offset", "off"),
      ORIENTATION ("orientation", "or"),
      /** Max. number of rows (for Notify Server actions) per request. */
      PAGE_SIZE ("pageSize", "pgS"),
      /** The number of parameters, contained in param. For internal use only. */
      PARAM_COUNT ("paramCount", "parC"),
      /** The identifier (Node id) of a a folder's parent folder. Starting at TopContainer, this path uniquely */
      /* describes a position in the tree. */
      PARENT ("parent", "pa"),
      /** ID of the hidden column that contains the parent id of a tree. */
      PARENT_ID_COLUMN ("parentIdColumn", "pIC"),
      /** The display format for the field. */
      PICTURE ("picture", "pic"),
      /** The inactive text in the entry field. */
      PLACEHOLDER ("placeholder", "ph"),
      /** The ordinate for the top left corner of a 2D canvas object. */
      POS_X ("posX", "pX"),
      /** The abscissa for the top left corner of a 2D canvas object. */
      POS_Y ("posY", "pY"),
      /** Unique id of process. All messages sent by client to server must contain their proc_id to enable server to */
      /* correctly correctly respond. */
      PROC_ID ("procId", null),
      /** The id of the parent process */
      PROC_ID_PARENT ("procIdParent", "procIdP"),
      /** Id of the process for which a  MSG WAITING is sent. */
      PROC_ID_WAITING ("procIdWaiting", null),
      /** The name of the process that gets executed by the application node. */
      PROGRAM ("program", null),
      /** The number of the prompt line. */
      PROMPT_LINE ("promptLine", "prL"),
      /** Version of the GDC protocol used for communication between the GAS and the client. */
      PROTOCOL_VERSION ("protocolVersion", null),
      QUERY_EDITABLE ("queryEditable", "quE"),
      REQUIRED ("required", "req"),
      /** RENDERING on iOS */
      RENDERING ("rendering", "rendering"),
      /** Number of the preceding table node in a chained action. */
      RETURN_COUNT ("returnCount", "retC"),
      /** Reverses the order of the request. */
      REVERSE ("reverse", "r"),
      /** Import the array table's current row into ImportedArray. */
      ROW ("row", null),
      /** Contains the index of the selected row. */
      ROW_BOUND ("rowBound", null),
      /** Interactive or Processing or ChildStart */
      RUNTIME_STATUS ("runtimeStatus", "rtS"),
      /** Version of the GDC library that process the program. */
      RUNTIME_VERSION ("runtimeVersion", null),
      /** a sample value to display in an entry field.  This can be used to demonstrate a picture property */
      SAMPLE ("sample", "sam"),
      /** If your terminal is a VT220 that supports screen record editing, it sends the VT_SCREEN_RECORD special key */
      /* (escape sequence) to indicate that the user wants to display/edit an entire screen record instead of single */
      /* fields. */
      SCREEN_RECORD ("screenRecord", "sr"),
      /** If INSTRUCT.scroll is set, the display attributes array is scrolled. */
      SCROLL ("scroll", "scr"),
      /** Activates the scroll bars displayed when the node content does not fit in its natural size. */
      SCROLL_BARS ("scrollBars", "scrB"),
      /** The node is selected. */
      SELECTED ("selected", "seld"),
      /** The current, or target selection. */
      SELECTION ("selection", "sel"),
      /** Media shift for mono and stereo sound.. */
      SHIFT ("shift", "sh"),
      /** Autogrow(0) makes a canvas to be resized automatically. */
      SIZE ("size", "si"),
      /** Stretchable or Fixed. */
      SIZE_POLICY ("sizePolicy", "sP"),
      /** The column displayed in a Table node in reversed colors. */
      SORT_COLUMN ("sortColumn", "soC"),
      /** Ascending or Descending. */
      SORT_TYPE ("sortType", "soT"),
      /** Defines the minimal number of blank columns between two highlighted ranges. */
      SPACING ("spacing", "spac"),
      /** Dialog Splitter. */
      SPLITTER ("splitter", "spl"),
      /** Indicates a php dialog field is associated with the following sqlType and sqlTabName. */
      SQL_DB_NAME ("sqlDbName", "sqD"),
      /** Indicates a php dialog field is associated with the following sqlType. */
      SQL_TAB_NAME ("sqlTabName", "sqT"),
      /** Indicates a php dialog field is associated with the following sqlType. */
      SQL_TYPE ("sqlType", "sqT"),
      /** The start angle of the arc in degrees. */
      START_DEGREES ("startDegrees", "stD"),
      /** The first ordinate for lines in a 2D canvas. */
      START_X ("startX", "sX"),
      /** The second ordinate for lines in a 2D canvas. */
      START_Y ("startY", "sY"),
      /** inserts a space  between the the different steps of  PROGRESS BAR */
      STEP ("step", "st"),
      /** inserts a space  between the the different steps of  PROGRESS BAR */
      STEP_X ("stepX", "stX"),
      /** inserts a space  between the the different steps of  PROGRESS BAR */
      STEP_Y ("stepY", "stY"),
      /** defines the direction of stretching for a node */
      STRETCH ("stretch", "str"),
      /** A keyword identifying the style associated with a node. Several styles can be specified at once by */
      /* separating them with a space. */
      STYLE ("style", "s"),
      /** tabindex */
      TAB_INDEX ("tabIndex", "tI"),
      /** useful for runtime indexing (tabpage indexes val > 1) */
      TAB_INDEX_RT ("tabIndexRt", "tr"),
      /** Name of a TabPage control in the style list */
      TAB_NAME ("tabName", "tN"),
      /** Allows the program to store an integer integer in the node for seq. reference afterwards. */
      TAG ("tag", "ta"),
      /** Primary attribute of a node (unbound = name, bound = value, table =  title, etc.) */
      TEXT ("text", "t"),
      /** Node. The thousands separator for an entry field. */
      THOUSANDS_SEPARATOR ("thousandsSeparator", "thS"),
      /** Specifies the maximum time in seconds to wait for the hardware and GMI layer to answer INSTRUCT. */
      TIMEOUT ("timeout", "ti"),
      /** True if the element has been touched */
      TOUCHED ("touched", null),
      /** RESERVED. The format of the text (normal, bold, colored). */
      TTY_ATTR ("ttyAttr", "ttA"),
      /** The type of the widget: button, slider, image, etc. */
      TYPE ("type", "ty"),
      /** UI_MODE used for iOS components */
      UI_MODE ("uiMode", "uiM"),
      /** Draw a line underneath the text. */
      UNDERLINE ("underline", "ul"),
      /** The table rows or columns can't be hidden via the action bar. */
      UNHIDABLE ("unhidable", "uh"),
      /** The table columns can't hidden via the action bar. */
      UNHIDABLE_COLUMNS ("unhidableColumns", "uhC"),
      /** The table rows or columns can't be moved via the action bar. */
      UNMOVABLE ("unmovable", "unm"),
      /** The table columns can't be moved via the action bar. */
      UNMOVABLE_COLUMNS ("unmovableColumns", "unmC"),
      /** The table rows or columns can't be size via the action bar. */
      UNSIZABLE ("unsizable", "unsz"),
      /** The table columns can't be size via the action bar. */
      UNSIZABLE_COLUMNS ("unsizableColumns", "unszC"),
      /** The table rows or columns can't be sorted via the action bar. */
      UNSORTABLE ("unsortable", "unso"),
      /** The table columns can't be sorted via the action bar. */
      UNSORTABLE_COLUMNS ("unsortableColumns", "unsoC"),
      /** Calls validation function when exiting. */
      VALIDATE ("validate", "vd"),
      /** The value of the editor field or internal value of any other widget (checkbox, radio, slider) */
      VALUE ("value", "v"),
      /** For checkboxes only: the value represented by the checkbox/button when it is checked. */
      VALUE_CHECKED ("valueChecked", "vC"),
      /** Maximum range value of the field. For example, for a slider slider, it gives the end of the range. */
      VALUE_MAX ("valueMax", "vMax"),
      /** Minimum range value of the field. For example, for a slider, it gives the beginning of the range. */
      VALUE_MIN ("valueMin", "vMin"),
      /** For checkboxes only: the value represented by the checkbox/button when it is not checked. */
      VALUE_UNCHECKED ("valueUnchecked", "vU"),
      /** The data type of the .4gl variable contained in the dialog field. */
      VAR_TYPE ("varType", "vt"),
      /** Data Server: Specifies whether the client has to check for changes. */
      VERIFY ("verify", "vfy"),
      /** module version */
      VERSION ("version", "vers"),
      /** Indicates which Folder/table the field is currently represented in. */
      VISIBLE_ID ("visibleId", "vI"),
      /** Id of the process for which a MSG WAITING is sent (client->server). */
      WAITING ("waiting", null),
      /** Adapt default page size to row length? */
      WANT_FIXED_PAGE_SIZE ("wantFixedPageSize", "wFP"),
      /** Permits to enter multiline strings into an input field. */
      WANT_RETURNS ("wantReturns", "wR"),
      /** Does TAB or RIGHT key in last field of the current form page move to next page? (Instead of entering a */
      /* newline character for true). */
      WANT_TABS ("wantTabs", "wT"),
      /** Width of the widget. */
      WIDTH ("width", "w"),
      /** RESERVED */
      WINDOW_STYLE ("windowStyle", "wS"),
      /** Indicates what kind of window the window node represents. */
      WINDOW_TYPE ("windowType", "wt"),
      /** A sequence of x-y coordinates used to define the shape of a polygon in a 2D canvas. */
      XY_LIST ("xyList", "xyL"),
      /** GBC.extensions only: frame attribute needed to handle Externals MenuItems. */
      FRONT_END_ID ("frontEndID", null),
     ;

      /**
       * Null only for UNKNOWN, which has no name.
       */
      public final String getDvmName() { return mDvmName; }

      /**
       * Falls back to the full name when there is no abbreviation, e.g. BUILD gives "build";
       * UNKNOWN gives null either way.
       */
      public final String getDvmAbbrev() { return mDvmAbbrev != null ? mDvmAbbrev : mDvmName; }

      private final String mDvmName;
      private final String mDvmAbbrev;

      private AttributeType(String dvmName, String dvmAbbrev) {
         mDvmName = dvmName;
         mDvmAbbrev = dvmAbbrev;
      }

      /**
       * Accepts either form; null or unlisted names give UNKNOWN, never null.
       */
      static public AttributeType fromDvmName(String name) {
         AttributeType attributeType = mLookup.get(name);
         return attributeType != null ? attributeType : UNKNOWN;
      }

      /**
       * One map holds both full names and abbreviations. On a duplicate key the later constant
       * wins: "sqT" is used by SQL_TAB_NAME and SQL_TYPE and resolves to SQL_TYPE. Constants whose
       * abbreviation equals their name, such as ACTION_IMAGE, put the same entry twice.
       */
      private static final HashMap<String, AttributeType> mLookup = new HashMap<>();

      static {
         for (AttributeType attributeType : AttributeType.values()) {
            if(attributeType.mDvmName != null)   mLookup.put(attributeType.mDvmName, attributeType);
            if(attributeType.mDvmAbbrev != null) mLookup.put(attributeType.mDvmAbbrev, attributeType);
         }
      }
   }

   /**
    * Enumeration of the node types. Each type has a full name and an optional short name; both are accepted by
    * {@link #fromDvmName(String)}.
    */
   public enum NodeType
   {
      UNKNOWN (null, null),
      ACTION ("Action", "A"),
      ACTION_DEFAULT ("ActionDefault", "AD"),
      ACTION_DEFAULT_LIST ("ActionDefaultList", "ADL"),
      AGGREGATE ("Aggregate", "Ag"),
      BUTTON ("Button", "B"),
      BUTTON_EDIT ("ButtonEdit", "BE"),
      CANVAS ("Canvas", "Cv"),
      CANVAS_ARC ("CanvasArc", "CA"),
      CANVAS_CIRCLE ("CanvasCircle", "CC"),
      CANVAS_LINE ("CanvasLine", "CL"),
      CANVAS_OVAL ("CanvasOval", "CO"),
      CANVAS_POLYGON ("CanvasPolygon", "CPo"),
      CANVAS_RECTANGLE ("CanvasRectangle", "CR"),
      CANVAS_TEXT ("CanvasText", "CT"),
      CHECK_BOX ("CheckBox", "Ch"),
      COMBO_BOX ("ComboBox", "Co"),
      CONFIG ("Config", "Cfg"),
      CONNECTION ("Connection", null),
      COMPLETER ("Completer", "Completer"),
      DATE_EDIT ("DateEdit", "DE"),
      DATE_TIME_EDIT ("DateTimeEdit", null),
      DEFAULT_ACTIONS ("DefaultActions", "DA"),
      DIALOG ("Dialog", "D"),
      DIALOG_EVENT ("DialogEvent", "DEv"),
      DIALOG_INFO ("DialogInfo", "DI"),
      DRAG_DROP_INFO ("DragDropInfo", "DDI"),
      EDIT ("Edit", "E"),
      FIELD_INFO ("FieldInfo", "FI"),
      FOLDER ("Folder", "Fl"),
      FORM ("Form", "F"),
      FORM_FIELD ("FormField", "FF"),
      FUNCTION_CALL ("FunctionCall", "FC"),
      FUNCTION_CALL_PARAMETER ("FunctionCallParameter", "FCP"),
      GRID ("Grid", "Gi"),
      GROUP ("Group", "G"),
      H_BOX ("HBox", "HB"),
      H_LINE ("HLine", "HL"),
      IDLE_ACTION ("IdleAction", "IA"),
      IMAGE ("Image", "Img"),
      IMAGE_FONTS ("ImageFonts", "ImageFonts"),
      IMAGE_FONT ("ImageFont", "ImageFont"),
      ITEM ("Item", "I"),
      LABEL ("Label", "L"),
      LINK ("Link", "Li"),
      MATRIX ("Matrix", "Ma"),
      MENU ("Menu", "M"),
      MENU_ACTION ("MenuAction", "MA"),
      MESSAGE ("Message", "Msg"),
      PAGE ("Page", "P"),
      PHANTOM_COLUMN ("PhantomColumn", "PhC"),
      PHANTOM_EDIT ("PhantomEdit", "PE"),
      PHANTOM_FORM_FIELD ("PhantomFormField", "PFF"),
      PHANTOM_MATRIX ("PhantomMatrix", "PMa"),
      PROGRESS_BAR ("ProgressBar", "PB"),
      PROPERTY ("Property", "Pr"),
      PROPERTY_ARRAY ("PropertyArray", "PA"),
      PROPERTY_DICT ("PropertyDict", "PD"),
      RADIO_GROUP ("RadioGroup", "RG"),
      RECORD_VIEW ("RecordView", "RV"),
      RECTANGLE ("Rectangle", "Re"),
      ROW_INFO ("RowInfo", "RI"),
      ROW_INFO_LIST ("RowInfoList", "RIL"),
      SCREEN ("Screen", "Scr"),
      SCROLL_AREA ("ScrollArea", "SAr"),
      SCROLL_GRID ("ScrollGrid", "SGi"),
      SLIDER ("Slider", "Sli"),
      SPACER_ITEM ("SpacerItem", "SI"),
      SPIN_EDIT ("SpinEdit", "SE"),
      STACK ("Stack", "Stack"),
      START_MENU ("StartMenu", "SM"),
      START_MENU_COMMAND ("StartMenuCommand", "SMC"),
      START_MENU_GROUP ("StartMenuGroup", "SMG"),
      START_MENU_SEPARATOR ("StartMenuSeparator", "SMS"),
      STYLE ("Style", "S"),
      STYLE_ATTRIBUTE ("StyleAttribute", "SA"),
      STYLE_LIST ("StyleList", "SL"),
      TABLE ("Table", "Ta"),
      TABLE_ACTION ("TableAction", "RA"),
      TABLE_ACTIONS ("TableActions", "RAs"),
      TABLE_COLUMN ("TableColumn", "TC"),
      TEXT_EDIT ("TextEdit", "TxE"),
      TIME_EDIT ("TimeEdit", "TiE"),
      TOOL_BAR ("ToolBar", "TB"),
      TOOL_BAR_ITEM ("ToolBarItem", "TBI"),
      TOOL_BAR_SEPARATOR ("ToolBarSeparator", "TBS"),
      TOP_MENU ("TopMenu", "TM"),
      TOP_MENU_COMMAND ("TopMenuCommand", "TMC"),
      TOP_MENU_GROUP ("TopMenuGroup", "TMG"),
      TOP_MENU_SEPARATOR ("TopMenuSeparator", "TMS"),
      TREE_INFO ("TreeInfo", "TIn"),
      TREE_ITEM ("TreeItem", "TIt"),
      USER_INTERFACE ("UserInterface", "UI"),
      V_BOX ("VBox", "VB"),
      VALUE ("Value", "V"),
      VALUE_LIST ("ValueList", "VL"),
      WEB_COMPONENT ("WebComponent", "WC"),
      WINDOW ("Window", "W"),
      XEDIT ("XEdit", "XEdit"),
     ;

      /**
       * "Unknown" stands in only for UNKNOWN, so callers never get null; it is not in the lookup,
       * yet still maps back to UNKNOWN.
       */
      public final String getDvmName() { return mDvmName != null ? mDvmName : "Unknown"; }

      public final String getDvmAbbrev()
      {
         if (mDvmAbbrev != null)
         {
            return mDvmAbbrev;
         }
         return mDvmName != null ? mDvmName : "Unknown";
      }

      private final String mDvmName;
      private final String mDvmAbbrev;

      private NodeType(String dvmName, String dvmAbbrev) {
         mDvmName = dvmName;
         mDvmAbbrev = dvmAbbrev;
      }

      /**
       * Same rule as for attributes: full name or abbreviation, and UNKNOWN for anything unlisted.
       */
      static public NodeType fromDvmName(String name) {
         NodeType nodeType = mLookup.get(name);
         return nodeType != null ? nodeType : UNKNOWN;
      }

      private static final HashMap<String, NodeType> mLookup = new HashMap<>();

      static {
         for (NodeType nodeType : NodeType.values()) {
            if(nodeType.mDvmName != null)   mLookup.put(nodeType.mDvmName, nodeType);
            if(nodeType.mDvmAbbrev != null) mLookup.put(nodeType.mDvmAbbrev, nodeType);
         }
      }
   }


   /**
    * Base enumeration for the color of a GWC text.
    * <p>
    * Unknown hexadecimal colors are mapped to UNKNOWN, which then carries the given RGB value.
    */
   public enum Color
   {
      DEFAULT("", "#000000", "#000000"),
      WHITE("white", "#000000", "#ffffff"),
      BLACK("black", "#000000", "#000000"),
      BLUE("blue", "#0000ff", "#0000ff"),
      CYAN("cyan", "#00ffff", "#00ffff"),
      DARKGRAY("darkgray", "#a9a9a9","#a9a9a9"),
      DARKBLUE("darkblue", "#00008b", "#00008b"),
      DARKCYAN("darkcyan", "#008b8b", "#008b8b"),
      DARKMAGENTA("darkmagenta", "#8b008b", "#8b008b"),
      DARKOLIVE("darkolive", "#505000", "#505000"),
      DARKGREEN("darkgreen", "#006400", "#006400"),
      DARKTEAL("darkteal", "#005050", "#005050"),
      DARKRED("darkred", "#8b0000", "#8b0000"),
      DARKORANGE("darkorange", "#ff8c00", "#ff8c00"),
      DARKYELLOW("darkyellow", "#aaaa00", "#aaaa00"),
      GREEN("green", "#008000", "#008000"),
      GRAY("gray", "#808080", "#808080"),
      LIGHTGRAY("lightgray", "#d3d3d3", "#d3d3d3"),
      LIGHTBLUE("lightblue", "#add8e6", "#add8e6"),
      LIGHTCYAN("lightcyan", "#e0ffff", "#e0ffff"),
      LIGHTMAGENTA("lightmagenta", "#ffc0ff", "#ffc0ff"),
      LIGHTOLIVE("lightolive", "#aaaa44", "#aaaa44"),
      LIGHTGREEN("lightgreen", "#90ee90", "#90ee90"),
      LIGHTTEAL("lightteal", "#33cccc", "#33cccc"),
      LIGHTRED("lightred", "#ff8080", "#ff8080"),
      LIGHTORANGE("lightorange", "#ffcc00", "#ffcc00"),
      LIGHTYELLOW("lightyellow", "#ffffe0", "#ffffe0"),
      MAGENTA("magenta", "#ff00ff", "#ff00ff"),
      OLIVE("olive", "#808000", "#808000"),
      ORANGE("orange", "#ffa500", "#ffa500"),
      RED("red", "#ff0000", "#ff0000"),
      TEAL("teal", "#008080", "#008080"),
      YELLOW("yellow", "#ffff00", "#ffff00"),



      UNKNOWN(null, null, null),
     ;

      /**
       * Only WHITE has two different values: its colorRGB is "#000000" and its style color
       * "#ffffff", so getColorId and getStyleColorId differ for WHITE alone.
       */
      Color(String dvmName, String colorRGB, String styleColorRGB) {
         mDvmName = dvmName;
         mColorRGB = colorRGB;
         mStyleColorRGB = styleColorRGB;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      public final String getColorRGB()
      {
         return mColorRGB;
      }

      public final String getStyleColorRGB()
      {
         return mStyleColorRGB;
      }

      public final int getColorId()
      {
         return android.graphics.Color.parseColor(getColorRGB());
      }

      private final String mDvmName;
      public String  mColorRGB;
      public String  mStyleColorRGB;

      /**
       * Tries, in order: a color name ("Red" gives RED), a listed RGB value ("#FF0000" gives RED),
       * then any string ColorHelper.isHexColor accepts, which gives UNKNOWN carrying that value.
       * Everything else gives BLACK.
       */
      public static Color fromDvmName(String name) {
         Color color = fromDvmNameStrict(name);

         if(color == null)
         {
            color = fromRGBStrict(name);
         }

         if(color == null)
         {
            if(ColorHelper.isHexColor(name))
            {
               color = UNKNOWN;
               color.mColorRGB = name;
               color.mStyleColorRGB = name;
            }
         }
         return color != null ? color : BLACK;
      }

      public static Color fromDvmNameStrict(String name)
      {
         // Names are lower-cased first, so lookups ignore case; the argument must not be null.
         return mLookupNames.get(name.toLowerCase(Locale.getDefault()));
      }

      public static Color fromRGBStrict(String rgb)
      {
         return mLookupRGB.get(rgb.toLowerCase(Locale.getDefault()));
      }

      public int getStyleColorId()
      {
         return android.graphics.Color.parseColor(getStyleColorRGB());
      }

      private static final HashMap<String, Color> mLookupNames = new HashMap<>();
      private static final HashMap<String, Color> mLookupRGB = new HashMap<>();

      static {
         // DEFAULT, WHITE and BLACK all use "#000000" as colorRGB and BLACK is put last, so an RGB
         // lookup of "#000000" gives BLACK. The empty name maps to DEFAULT.
         for (Color color : Color.values()) {
            mLookupNames.put(color.getDvmName(),  color);
            mLookupRGB.put(color.getColorRGB(),  color);
         }
      }
   }

   /**
    * Selection mode flag.
    */
   public enum SelectionMode
   {
      NONE(""),
      SET("set"),
      UNSET("unset"),
      EXTEND("exset"),
      ;

      SelectionMode(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String mDvmName;
   }


   /**
    * Accessory type of an item.
    */
   public enum AccessoryType
   {
      CHECKMARK("checkmark"),
      DETAIL_BUTTON("detailButton"),
      DISCLOSURE_INDICATOR("disclosureIndicator"),
      ;

      AccessoryType(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String mDvmName;

      /**
       * Unlisted names give null here, not a default.
       */
      public static AccessoryType fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, AccessoryType> mLookup = new HashMap<>();

      static {
         for (AccessoryType type : AccessoryType.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Justification of a text.
    */
   public enum TextJustify
   {
      LEFT("left"),
      CENTER("center"),
      RIGHT("right"),
      ;

      TextJustify(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String mDvmName;

      public static TextJustify fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, TextJustify> mLookup = new HashMap<>();

      static {
         for (TextJustify type : TextJustify.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Sort order flag.
    */
   public enum SortType
   {
      NONE(""),
      ASCENDING("asc"),
      DESCENDING("desc"),
      ;

      SortType(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String mDvmName;

      /**
       * The empty name gives NONE; unlisted names give null.
       */
      public static SortType fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, SortType> mLookup = new HashMap<>();

      static {
         for (SortType type : SortType.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Base enumeration for the font of a GWC text.
    * <p>
    * Right now, it only handles the pitch factor.
    */
   public enum FontPitch
   {
      DEFAULT("default"),
      FIXED("fixed"),
      VARIABLE("variable"),
      ;

      FontPitch(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String mDvmName;

      public static FontPitch fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, FontPitch> mLookup = new HashMap<>();

      static {
         for (FontPitch type : FontPitch.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Visibility flag.
    */
   public enum Visibility
   {
      VISIBLE("0"),
      HIDDEN_BY_PROGRAM("1"),
      HIDDEN_BY_USER("2"),
      ;

      Visibility(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String mDvmName;

      /**
       * Only "0", "1" and "2" are known; anything else gives null.
       */
      public static Visibility fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, Visibility> mLookup = new HashMap<>();

      static {
         for (Visibility type : Visibility.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Base enumeration for the size of a GWC text.
    * <p>
    * As the size depends on the terminal, the enumeration is completed with a multiplication factor coefficient.
    */
   public enum FontSize
   {
      DEFAULT("", 1),
      XX_SMALL("xx-small", (float)0.6),
      X_SMALL("x-small", (float)0.8),
      SMALL("small", (float)0.9),
      MEDIUM("medium", (float)1.1),
      LARGE("large", (float)1.5),
      X_LARGE("x-large", (float)2),
      XX_LARGE("xx-large", (float)3),
      ;

      FontSize(String dvmName, float coefficient) {
         mDvmName = dvmName;
         mConstant = coefficient;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      public float getConstant()
      {
         return mConstant;
      }

      /**
       * Scales the default text size by the coefficient, e.g. 16 * 1.5 = 24.0 for LARGE.
       */
      public final float getValue(Context context)
      {
         int defaultTextSize = ActivityHelper.getDefaultTextSize(context);
         return defaultTextSize * mConstant;
      }

      /**
       * Unlike most lookups here, unlisted names give DEFAULT rather than null.
       */
      public static FontSize fromDvmName(String name) {
         final FontSize fontSize = mLookup.get(name);
         return (null != fontSize) ? fontSize : DEFAULT;
      }

      /**
       * Picks the size whose coefficient equals textSize divided by the default size, e.g. 24 over
       * a default of 16 gives 1.5, LARGE. A ratio not exactly equal to a coefficient gives
       * DEFAULT.
       */
      public static FontSize fromValue(Context context, float textSize)
      {
         int defaultTextSize = ActivityHelper.getDefaultTextSize(context);
         FontSize result = DEFAULT;

         for (FontSize fontSize : FontSize.values()) {
            if(textSize / defaultTextSize == fontSize.getConstant())
            {
               result = fontSize;
            }
         }
         return result;
      }

      private final String mDvmName;
      private final float mConstant;

      private static final HashMap<String, FontSize> mLookup = new HashMap<>();

      static {
         for (FontSize type : FontSize.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Spacing flag.
    */
   public enum Spacing
   {
      COMPACT("compact"),
      NORMAL("normal"),
     ;

      Spacing(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static Spacing fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, Spacing> mLookup = new HashMap<>();

      static {
         for (Spacing type : Spacing.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Stretch direction of a node.
    */
   public enum Stretch
   {
      NONE("none"),
      X("x"),
      Y("y"),
      BOTH("both"),
      ;

      Stretch(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static Stretch fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, Stretch> mLookup = new HashMap<>();

      static {
         for (Stretch type : Stretch.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * ScrollBars Flag.
    */
   public enum ScrollBars
   {
      NONE("none"),
      VERTICAL("vertical"),
      HORIZONTAL("horizontal"),
      BOTH("both"),
      ;

      ScrollBars(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static ScrollBars fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, ScrollBars> mLookup = new HashMap<>();

      static {
         for (ScrollBars type : ScrollBars.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * SizePolicy.
    */
   public enum SizePolicy
   {
      INITIAL("initial"),
      FIXED("fixed"),
      DYNAMIC("dynamic"),
      ;

      SizePolicy(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static SizePolicy fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, SizePolicy> mLookup = new HashMap<>();

      static {
         for (SizePolicy type : SizePolicy.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Shift of a media.
    */
   public enum Shift
   {
      NONE("none"),
      UP("up"),
      DOWN("down"),
      ;

      Shift(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static Shift fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, Shift> mLookup = new HashMap<>();

      static {
         for (Shift type : Shift.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * ViewType flag.
    */
   public enum ViewType
   {
      SHOW_NEVER("no"),
      SHOW_ALWAYS("yes"),
      SHOW_IF_NO_EXPLICIT_VIEW("auto"),
      ;

      ViewType(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static ViewType fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, ViewType> mLookup = new HashMap<>();

      static {
         for (ViewType type : ViewType.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * UI mode flag.
    */
   public enum UiMode
   {
      DEFAULT("default"),
      TRADITIONAL("traditional"),
      ;

      UiMode(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static UiMode fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, UiMode> mLookup = new HashMap<>();

      static {
         for (UiMode type : UiMode.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Dialog type flag.
    */
   public enum DialogType
   {
      NONE(""),
      INPUT("Input"),
      CONSTRUCT("Construct"),
      DISPLAY_ARRAY("DisplayArray"),
      INPUT_ARRAY("InputArray"),
      DIALOG("Dialog"),
      ;

      DialogType(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static DialogType fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, DialogType> mLookup = new HashMap<>();

      static {
         for (DialogType type : DialogType.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Order flag that controls wether the fromm is listed based on FormField Ordering, Contrained Fields first or
    * Unconstrained Fields first
    */
   public enum FieldOrder
   {
      UNCONSTRAINED ("0"),
      CONSTRAINED ("1"),
      FORM ("2"),
      ;

      FieldOrder(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static FieldOrder fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, FieldOrder> mLookup = new HashMap<>();

      static {
         for (FieldOrder type : FieldOrder.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Actual feedback type.
    */
   public enum DndFeedback
   {
      INSERT("insert"),
      INSERT_AFTER("insert_after"),
      SELECT("select"),
      ;

      DndFeedback(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static DndFeedback fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, DndFeedback> mLookup = new HashMap<>();

      static {
         for (DndFeedback type : DndFeedback.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Actual operation type.
    */
   public enum DndOperation
   {
      COPY("copy"),
      MOVE("move"),
      NONE("none"),
      ;

      DndOperation(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static DndOperation fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, DndOperation> mLookup = new HashMap<>();

      static {
         for (DndOperation type : DndOperation.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Orientation flag.
    */
   public enum Orientation
   {
      VERTICAL("vertical"),
      HORIZONTAL ("horizontal"),
      ;

      Orientation(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static Orientation fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, Orientation> mLookup = new HashMap<>();

      static {
         for (Orientation type : Orientation.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Operation used to compute an aggregate value.
    */
   public enum AggregateType
   {
      SUM("sum"),
      AVERAGE("avg"),
      MINIMUM("min"),
      MAXIMUM("max"),
      COUNT("count"),
      PROGRAM("program"),
      ;

      AggregateType(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String mDvmName;

      public static AggregateType fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, AggregateType> mLookup = new HashMap<>();

      static {
         for (AggregateType type : AggregateType.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Window type flag.<br>
    * This flag controls where the window may be stored in the user interface.
    */
   public enum WindowType
   {
      NORMAL(""), LEFT("left"), RIGHT("right"), NAVIGATOR("navigator"), POPUP("popup");

      WindowType(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String mDvmName;

      /**
       * The empty name gives NORMAL; unlisted names give null.
       */
      public static WindowType fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, WindowType> mLookup = new HashMap<>();

      static {
         for (WindowType type : WindowType.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Keyboard hint type flag.
    */
   public enum KeyboardHint
   {
      UNKNOWN("unknown"),
      DEFAULT("default"),
      NUMBER("number"),
      PHONE("phone"),
      EMAIL("email"),
      URL("url"),
      ;

      KeyboardHint(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String mDvmName;

      public static KeyboardHint fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, KeyboardHint> mLookup = new HashMap<>();

      static {
         for (KeyboardHint type : KeyboardHint.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Runtime status flag.
    */
   public enum RuntimeStatus
   {
      INTERACTIVE("interactive"),
      PROCESSING("processing"),
      CHILD_START("childstart"),
      ;

      RuntimeStatus(String dvmName) {
         mDvmName = dvmName;
      }

      public final String getDvmName()
      {
         return mDvmName;
      }

      private final String		mDvmName;

      public static RuntimeStatus fromDvmName(String name) {
         return mLookup.get(name);
      }

      private static final HashMap<String, RuntimeStatus> mLookup = new HashMap<>();

      static {
         for (RuntimeStatus type : RuntimeStatus.values()) {
            mLookup.put(type.getDvmName(), type);
         }
      }
   }

   /**
    * Type of a variable.
    */
   public enum VarType
   {
      UNKNOWN,
      CHAR,
      VARCHAR,
      STRING,
      DATE,
      DATETIME,
      INTERVAL,
      BIGINT,
      INTEGER,
      SMALLINT,
      TINYINT,
      FLOAT,
      SMALLFLOAT,
      DECIMAL,
      MONEY,
      BYTE,
      TEXT,
      BOOLEAN;


      /**
       * Matches the upper-cased name against the constant names, so "varchar" gives VARCHAR; the
       * name must not be null and unlisted names give UNKNOWN.
       */
      static public VarType fromDvmName(String name) {
         name = name.toUpperCase(Locale.US);

         for (VarType varType : VarType.values()) {
            if (name.equals(varType.name())) {
               return varType;
            }
         }

         return UNKNOWN;
      }
   }

   /**
    * Qualifier of a date, datetime or interval variable type.
    */
   public enum PrecisionType
   {
      UNKNOWN,
      YEAR,
      MONTH,
      DAY,
      HOUR,
      MINUTE,
      SECOND,
      FRACTION;


      /**
       * Same matching for qualifiers, e.g. "second" gives SECOND.
       */
      static public PrecisionType fromDvmName(String name) {
         name = name.toUpperCase(Locale.US);

         for (PrecisionType precisionType : PrecisionType.values()) {
            if (name.equals(precisionType.name())) {
               return precisionType;
            }
         }

         return UNKNOWN;
      }
   }

   /**
    * Definition of a variable type, especially for date or datetime. <br>
    * A variable type is composed by a first qualifier, a second qualifier and a size qualifier.
    */
   public static class VariableType
   {
      /**
       * Empty type: UNKNOWN with an empty name and no qualifiers or precisions.
       */
      public VariableType() { mVarType = VarType.UNKNOWN; mDvmName = ""; };

      /**
       * Parses a type name in one of four upper-cased shapes, tried in this order: a bare word
       * ("STRING" gives STRING), a word with one size ("CHAR(20)" gives CHAR with integer
       * precision 20), a word with size and scale ("DECIMAL(10,2)" gives DECIMAL, 10 and 2), or at
       * least four space-separated words for date and interval qualifiers. Anything else leaves
       * the type UNKNOWN and both precisions at -1.
       */
      public VariableType(String dvmName) {
         mDvmName = dvmName.toUpperCase(Locale.US);
         // Upper-casing first makes the later VarType and PrecisionType lookups case-insensitive,
         // and getDvmName then returns the upper-cased form.
         boolean cmdNoSize = mDvmName.matches("^(\\w+)$");
         boolean cmdSize = mDvmName.matches("^(\\w+\\(\\d+\\))$");
         // The first three words must be bare words each followed by one whitespace character, so
         // a size right after the first qualifier, as in "DAY(5) TO SECOND", matches none of the
         // shapes.
         boolean cmdSizeDate = mDvmName.matches("^(\\w+\\s\\w+\\s\\w+\\s\\w+.*)$");
         boolean cmdDecimal = mDvmName.matches("^(\\w+\\(\\d+,\\d+\\))$");

         if(cmdNoSize)
         {
            mVarType = VarType.fromDvmName(mDvmName);
         }
         else if(cmdSize || cmdDecimal)
         {
            // Splitting on non-word characters drops the trailing empty piece after ")", so
            // "CHAR(20)" gives two pieces and "DECIMAL(10,2)" gives three.
            String[] qualifiers = mDvmName.split("\\W");
            mVarType = VarType.fromDvmName(qualifiers[0]);

            if(qualifiers.length >= 2)
            {
               mIntegerPrecision = Integer.parseInt(qualifiers[1]);
            }

            if(qualifiers.length == 3)
            {
               mDecimalPrecision = Integer.parseInt(qualifiers[2]);
            }
         }
         else if(cmdSizeDate)
         {
            // For "DATETIME YEAR TO SECOND" the pieces are DATETIME, YEAR, TO and SECOND; the
            // third piece is taken as the separator word and is never checked.
            String[] qualifiers = mDvmName.split(" ");
            mVarType = VarType.fromDvmName(qualifiers[0]);
            mQual1 = PrecisionType.fromDvmName(qualifiers[1]);

            // Turns "FRACTION(3)" into "FRACTION 3" and splits it, giving FRACTION as the second
            // qualifier and 3 as the integer precision; a bare "SECOND" stays one piece.
            String[] qualifiers2 = qualifiers[3].replace("(", " ").replace(")", "").split(" ");

            if(qualifiers2.length == 1)
            {
               mQual2 = PrecisionType.fromDvmName(qualifiers[3]);
            }
            else if(qualifiers2.length == 2)
            {
               mQual2 = PrecisionType.fromDvmName(qualifiers2[0]);
               mIntegerPrecision = Integer.valueOf(qualifiers2[1]);
            }
         }
         else
         {
            mVarType = VarType.UNKNOWN;
         }
      }

      public PrecisionType getQual1() { return mQual1; }
      public PrecisionType getQual2() {return mQual2;}
      public int getIntegerPrecision() {return mIntegerPrecision;}
      public int getDecimalPrecision() {return mDecimalPrecision;}
      public VarType getVarType() {return mVarType;}
      public String getDvmName() { return mDvmName; }

      /**
       * Defaults kept when the parsed form has no matching part: UNKNOWN qualifiers and -1
       * precisions.
       */
      private PrecisionType mQual1 = PrecisionType.UNKNOWN;
      private PrecisionType mQual2 = PrecisionType.UNKNOWN;
      private int mIntegerPrecision = -1;
      private int mDecimalPrecision = -1;
      private VarType mVarType = VarType.UNKNOWN;
      private String mDvmName;
   }


   /**
    * Pseudo selectors that can follow a style name (e.g. "Edit:focus").
    */
   public enum StylePseudoSelector {
      UNDEFINED(""), FOCUS("focus"), QUERY("query"), DISPLAY("display"), INPUT("input"), EVEN("even"), ODD("odd"),
      INACTIVE("inactive"), ACTIVE("active"), MESSAGE("message"), ERROR("error"), SUMMARY_LINE("summaryLine");

      private StylePseudoSelector(String dvmName) {
         mDvmName = dvmName;
      }

      public String getDvmName()
      {
         return mDvmName;
      }

      static public StylePseudoSelector fromDvmName(String name) {
         return mLookup.get(name);
      }

      private final String mDvmName;
      private static final HashMap<String, StylePseudoSelector> mLookup = new HashMap<>();

      static {
         for (StylePseudoSelector stylePseudoSelector : StylePseudoSelector.values()) {
            mLookup.put(stylePseudoSelector.getDvmName(), stylePseudoSelector);
         }
      }
   }


   public static final int INTERNAL_NODE_ID_START = -1000000;

   // =========================================================================================
   // Public methods.
   // =========================================================================================

   static public AbstractNode createNode(NodeType nodeType, Application application, int idRef, AbstractNode parent)
   {
      // Every NodeType constant has a case, so the default returns null only for a constant added
      // without one. H_BOX and V_BOX share BoxNode and differ by orientation.
      switch (nodeType) {
         case BUTTON:
            return new ButtonNode(application, idRef, parent);
         case BUTTON_EDIT:
            return new ButtonEditNode(application, idRef, parent);
         case CHECK_BOX:
            return new CheckBoxNode(application, idRef, parent);
         case COMBO_BOX:
            return new ComboBoxNode(application, idRef, parent);
         case FORM:
            return new FormNode(application, idRef, parent);
         case FORM_FIELD:
            return new FormFieldNode(application, idRef, parent);
         case GRID: {
            return new GridNode(application, idRef, parent);
         }
         case GROUP:
            return new GroupNode(application, idRef, parent);
         case ACTION:
            return new ActionNode(application, idRef, parent);
         case ACTION_DEFAULT:
            return new ActionDefaultNode(application, idRef, parent);
         case ACTION_DEFAULT_LIST:
            return new ActionDefaultListNode(application, idRef, parent);
         case AGGREGATE:
            return new AggregateNode(application, idRef, parent);
         case CONFIG:
            return new ConfigNode(application, idRef, parent);
         case CONNECTION:
            return new ConnectionNode(application, idRef, parent);
         case CANVAS:
            return new CanvasNode(application, idRef, parent);
         case CANVAS_ARC:
            return new CanvasArcNode(application, idRef, parent);
         case CANVAS_CIRCLE:
            return new CanvasCircleNode(application, idRef, parent);
         case CANVAS_LINE:
            return new CanvasLineNode(application, idRef, parent);
         case CANVAS_OVAL:
            return new CanvasOvalNode(application, idRef, parent);
         case CANVAS_POLYGON:
            return new CanvasPolygonNode(application, idRef, parent);
         case CANVAS_RECTANGLE:
            return new CanvasRectangleNode(application, idRef, parent);
         case CANVAS_TEXT:
            return new CanvasTextNode(application, idRef, parent);
         case COMPLETER:
            return new CompleterNode(application, idRef, parent);
         case DATE_EDIT:
            return new DateEditNode(application, idRef, parent);
         case DATE_TIME_EDIT:
            return new DateTimeEditNode(application, idRef, parent);
         case DIALOG:
            return new DialogNode(application, idRef, parent);
         case DIALOG_EVENT:
            return new DialogEventNode(application, idRef, parent);
         case EDIT:
            return new EditNode(application, idRef, parent);
         case FIELD_INFO:
            return new FieldInfoNode(application, idRef, parent);
         case LABEL:
            return new LabelNode(application, idRef, parent);
         case LINK:
            return new LinkNode(application, idRef, parent);
         case MATRIX: {
            return new MatrixNode(application, idRef, parent);
         }
         case MENU:
            return new MenuNode(application, idRef, parent);
         case MENU_ACTION:
            return new MenuActionNode(application, idRef, parent);
         case SPACER_ITEM:
            return new SpacerItemNode(application, idRef, parent);
         case H_BOX:
            return new BoxNode(application, idRef, parent, Orientation.HORIZONTAL);
         case H_LINE:
            return new HLineNode(application, idRef, parent);
         case V_BOX:
            return new BoxNode(application, idRef, parent, Orientation.VERTICAL);
         case WINDOW:
            return new WindowNode(application, idRef, parent);
         case PROGRESS_BAR:
           return new ProgressBarNode(application, idRef, parent);
         case PROPERTY:
            return new PropertyNode(application, idRef, parent);
         case PROPERTY_ARRAY:
            return new PropertyArrayNode(application, idRef, parent);
         case PROPERTY_DICT:
            return new PropertyDictNode(application, idRef, parent);
         case RADIO_GROUP:
            return new RadioGroupNode(application, idRef, parent);
         case RECORD_VIEW:
            return new RecordViewNode(application, idRef, parent);
         case RECTANGLE:
            return new RectangleNode(application, idRef, parent);
         case ROW_INFO:
            return new RowInfoNode(application, idRef, parent);
         case ROW_INFO_LIST:
            return new RowInfoListNode(application, idRef, parent);
         case SCREEN:
            return new ScreenNode(application, idRef, parent);
         case SCROLL_AREA:
            return new ScrollAreaNode(application, idRef, parent);
         case SCROLL_GRID:
            return new ScrollGridNode(application, idRef, parent);
         case SPIN_EDIT:
            return new SpinEditNode(application, idRef, parent);
         case STACK:
            return new StackNode(application, idRef, parent);
         case STYLE:
            return new StyleNode(application, idRef, parent);
         case STYLE_ATTRIBUTE:
            return new StyleAttributeNode(application, idRef, parent);
         case STYLE_LIST:
            return new StyleListNode(application, idRef, parent);
         case TABLE:
            return new TableNode(application, idRef, parent);
         case TABLE_COLUMN:
            return new TableColumnNode(application, idRef, parent);
         case TABLE_ACTION:
            return new TableActionNode(application, idRef, parent);
         case TABLE_ACTIONS:
            return new TableActionsNode(application, idRef, parent);
         case TEXT_EDIT:
            return new TextEditNode(application, idRef, parent);
         case TIME_EDIT:
            return new TimeEditNode(application, idRef, parent);
         case TOOL_BAR:
            return new ToolBarNode(application, idRef, parent);
         case TOOL_BAR_ITEM:
           return new ToolBarItemNode(application, idRef, parent);
         case USER_INTERFACE:
            return new UserInterfaceNode(application, idRef, parent);
         case VALUE:
            return new ValueNode(application, idRef, parent);
         case VALUE_LIST:
            return new ValueListNode(application, idRef, parent);
         case WEB_COMPONENT:
            return new WebComponentNode(application, idRef, parent);
         case XEDIT:
            return new XEditNode(application, idRef, parent);
         case DEFAULT_ACTIONS:
            return new DefaultActionsNode(application, idRef, parent);
         case DIALOG_INFO:
            return new DialogInfoNode(application, idRef, parent);
         case DRAG_DROP_INFO:
            return new DragDropInfoNode(application, idRef, parent);
         case FOLDER:
            return new FolderNode(application, idRef, parent);
         case FUNCTION_CALL:
            return new FunctionCallNode(application, idRef, parent);
         case FUNCTION_CALL_PARAMETER:
            return new FunctionCallParameterNode(application, idRef, parent);
         case IDLE_ACTION:
            return new IdleActionNode(application, idRef, parent);
         case IMAGE:
            return new ImageNode(application, idRef, parent);
         case IMAGE_FONTS:
            return new ImageFontsNode(application, idRef, parent);
         case IMAGE_FONT:
            return new ImageFontNode(application, idRef, parent);
         case ITEM:
            return new ItemNode(application, idRef, parent);
         case MESSAGE:
            return new MessageNode(application, idRef, parent);
         case PAGE:
            return new PageNode(application, idRef, parent);
         case PHANTOM_COLUMN:
            return new PhantomColumnNode(application, idRef, parent);
         case PHANTOM_EDIT:
            return new PhantomEditNode(application, idRef, parent);
         case PHANTOM_FORM_FIELD:
            return new PhantomFormFieldNode(application, idRef, parent);
         case PHANTOM_MATRIX:
            return new PhantomMatrixNode(application, idRef, parent);
         case SLIDER:
            return new SliderNode(application, idRef, parent);
         case START_MENU:
            return new StartMenuNode(application, idRef, parent);
         case START_MENU_COMMAND:
            return new StartMenuCommandNode(application, idRef, parent);
         case START_MENU_GROUP:
            return new StartMenuGroupNode(application, idRef, parent);
         case START_MENU_SEPARATOR:
            return new StartMenuSeparatorNode(application, idRef, parent);
         case TOOL_BAR_SEPARATOR:
            return new ToolBarSeparatorNode(application, idRef, parent);
         case TOP_MENU:
            return new TopMenuNode(application, idRef, parent);
         case TOP_MENU_COMMAND:
            return new TopMenuCommandNode(application, idRef, parent);
         case TOP_MENU_GROUP:
            return new TopMenuGroupNode(application, idRef, parent);
         case TOP_MENU_SEPARATOR:
            return new TopMenuSeparatorNode(application, idRef, parent);
         case TREE_INFO:
            return new TreeInfoNode(application, idRef, parent);
         case TREE_ITEM:
            return new TreeItemNode(application, idRef, parent);
         case UNKNOWN:
            return new UnknownNode(application, idRef, parent);
         default:
            return null;
      }
   }

   /**
    * Combines '|'-separated words, case-insensitively, into Gravity flags, e.g. "left|top" gives
    * START | TOP. Unrecognised words are ignored, and null or no recognised word gives
    * Gravity.FILL.
    */
   public static int getGravityFromDvmValue(String values)
   {
      int result = 0;

      if(values != null)
      {
         TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
         splitter.setString(values);
         for (String value : splitter) {

            // Locale.US keeps the lower-casing independent of the device language.
            String lowerCaseValue = value.toLowerCase(Locale.US);

            if (lowerCaseValue.equals("left")) {
               // Left and right map to START and END, which follow the layout direction and swap
               // in right-to-left layouts.
               result |= Gravity.START;
            } else if (lowerCaseValue.equals("right")) {
               result |= Gravity.END;
            } else if (lowerCaseValue.equals("center_horizontal")) {
               result |= Gravity.CENTER_HORIZONTAL;
            } else if (lowerCaseValue.equals("fill_horizontal")) {
               result |= Gravity.FILL_HORIZONTAL;
            } else if (lowerCaseValue.equals("top")) {
               result |= Gravity.TOP;
            } else if (lowerCaseValue.equals("bottom")) {
               result |= Gravity.BOTTOM;
            } else if (lowerCaseValue.equals("center_vertical")) {
               result |= Gravity.CENTER_VERTICAL;
            } else if (lowerCaseValue.equals("fill_vertical")) {
               result |= Gravity.FILL_VERTICAL;
            }
         }
      }

      return (result == 0) ? Gravity.FILL : result;
   }

   /**
    * Insertion order here is the order used by every index lookup, serialization and save and
    * restore.
    */
   private ArrayList<AbstractNode> mChildren = new ArrayList<>();
   /**
    * Filled by updateStylesMapping and read by getStyleAttributeString.
    */
   private HashMap< StylePseudoSelector, List<StyleAttributeNode> > mPseudoSelectorStyleNodes = new HashMap<StylePseudoSelector, List<StyleAttributeNode>>();

   private final Application mApplication;

   private final int mIdRef;

   private final AbstractNode mParent;

   @Override
   public int getIdRef()
   {
      return mIdRef;
   }

   @Override
   public Application getApplication() { return mApplication; }

   @Override
   public NodesManager getNodesManager()
   {
      return mApplication.getNodesManager();
   }

   @Override
   public AbstractNode getParent()
   {
      return mParent;
   }

   /**
    * The search starts at the parent, so this node itself is never returned.
    */
   @Override
   public <T> T getAncestor(Class<T> cls)
   {
      AbstractNode ancestor = mParent;

      while(ancestor != null) {
         if (cls.isInstance(ancestor))
            return cls.cast(ancestor);

         ancestor = ancestor.getParent();
      }
      return null;
   }

   public boolean canTakeFullScreen()
   {
      return false;
   }

   /**
    * With a parent, the node is appended to it and registered with the NodesManager here, before
    * subclass constructors run, so registration sees a node whose subclass fields are not yet set.
    * A node created without a parent is neither attached nor registered.
    */
   public AbstractNode(Application application, int idRef, AbstractNode parent)
   {
      mApplication = application;
      mIdRef = idRef;
      mParent = parent;
      if(null!=parent)
      {
         parent.addChild(this);
      }
   }

   /**
    * Keeps the child list and NodesManager registration in step; children keep insertion order.
    */
   public final void addChild(AbstractNode node)
   {
      mChildren.add(node);

      mApplication.getNodesManager().registerNode(node);
   }

   /**
    * Does not call onRemoved, so the node's controller and its descendants are not notified here.
    */
   public final void removeChild(AbstractNode node)
   {
      mChildren.remove(node);
      mApplication.getNodesManager().unregisterNode(node);
   }

   public <T> int getChildCount(Class<T> cls)
   {
      int count = 0;
      for (AbstractNode node : mChildren)
   {
         if (cls.isInstance(node))
            count++;
      }
      return count;
   }

   /**
    * A child counts when it is an instance of cls and every condition passes; with no conditions
    * this equals getChildCount(cls).
    */
   public <T> int getChildCountWithCondition(Class<T> cls, IConditionCallback... conditions)
   {
      int count = 0;
      for (final AbstractNode node : mChildren)
   {
         if (cls.isInstance(node))
         {
            boolean append = true;
            for(final IConditionCallback conditionCallback : conditions)
   {
               if (!conditionCallback.check(node))
      {
                  append = false;
                  break;
               }
            }
            if(append) count++;
         }
      }
      return count;
   }

   public final int getChildCount() { return mChildren.size(); }

   /**
    * An out-of-range index gives null instead of throwing.
    */
   public final AbstractNode getChild(int index)
   {
      try
      {
         return mChildren.get(index);
      }
      catch (IndexOutOfBoundsException e)
      {
         return null;
      }
   }

   /**
    * The index counts only children that are instances of cls, so index 1 is the second such
    * child; null when there are fewer.
    */
   public <T> T getChild(Class<T> cls, int index)
   {
      int count = 0;
      for (AbstractNode node : mChildren) {
         if (cls.isInstance(node))
         {
            if(count == index)
            {
               return cls.cast(node);
            }
            count++;
         }
      }

      return null;
   }

   public <T> T getChildWithCondition(Class<T> cls, int index, IConditionCallback... conditions)
   {
      int count = 0;
      for (final AbstractNode node : mChildren)
   {
         if (cls.isInstance(node))
         {
            boolean append = true;
            for(final IConditionCallback conditionCallback : conditions)
   {
               if (!conditionCallback.check(node))
      {
                  append = false;
                  break;
               }
            }

            if(append)
            {
               if(count == index)
               {
                  return cls.cast(node);
               }
               count++;
            }
         }
      }

      return null;
   }

   /**
    * Position of the child among the children of its class; the number of such children when it isn't one of them.
    */
   public int getChildPosition(AbstractNode child)
   {
      int i = 0;
      // Children are matched by isInstance of the child's runtime class, so instances of its
      // subclasses are counted too.
      for(AbstractNode node : getChildren(child.getClass()))
      {
         if(node == child)
         {
            return i;
         }
         i++;
      }
      return i;
   }

   public boolean hasChild(AbstractNode child)
   {
      for(AbstractNode node : getChildren())
      {
         if(node == child)
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Depth-first search of the whole subtree, comparing by identity.
    */
   public boolean hasChildRecursively(AbstractNode child)
   {
      if(hasChild(child))
      {
         return true;
      }

      for(AbstractNode node : getChildren())
      {
         if(node.hasChildRecursively(child))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Position among children of the child's runtime class that pass every condition; -1 when the
    * child is not among them.
    */
   public int getChildPositionWithConditions(AbstractNode child, IConditionCallback... conditions)
   {
      List<AbstractNode> nodes = new ArrayList<AbstractNode>();

      for (final AbstractNode node : getChildren(child.getClass()))
      {
         boolean append = true;
         for(final IConditionCallback conditionCallback : conditions)
   {
            if (!conditionCallback.check(node))
   {
               append = false;
               break;
            }
         }

         if(append)
         {
            nodes.add(node);
         }
      }

      if(!nodes.isEmpty() && nodes.contains(child))
      {
         int i  = 0;
         for(AbstractNode node : nodes)
   {
            if(node == child)
            {
               return i;
            }
            i++;
         }
      }

      return -1;
   }

   /**
    * The filter runs on each iteration over the live list; children without a controller never
    * match, since isInstance(null) is false.
    */
   @Override
   public final <C> Iterable<AbstractNode> getChildrenWithControllerType(final Class<C> cls) {
    return new Iterable<AbstractNode>() {
        @Override
    public Iterator<AbstractNode> iterator() {
            return new FilteredIterator<AbstractNode>(mChildren.iterator(),
                new FilteredIterator.Filter() {
        @Override
    public boolean matches(Object elem) { return cls.isInstance(((AbstractNode) elem).getController()); }
            });
        }
    };
  }

  /**
   * Pre-order, depth-first list of all descendants, not including this node.
   */
  @Override
  public final <C> List<AbstractNode> getDescendantsWithControllerType(Class<C> cls)
  {
    List<AbstractNode> list = new ArrayList<AbstractNode>();
    populateDescendantsWithControllerType(cls, list);
    return list;
  }

  private <C> void populateDescendantsWithControllerType(Class<C> cls, List<AbstractNode> list)
  {
    for (AbstractNode child : getChildren())
    {
      if (cls.isInstance(child.getController())) {
        list.add(child);
        }
      child.populateDescendantsWithControllerType(cls, list);
    }
  }

   /**
    * Index of this node among its parent's children; -1 without a parent.
    */
   @Override
   public int getIndex()
   {
      return getIndexFrom(mParent);
   }

   /**
    * The argument is expected to be an ancestor of this node. Returns the index, within that
    * ancestor, of the child whose subtree holds this node: for C under B under A, getIndexFrom(A)
    * gives B's index in A. Returns -1 without a parent or when the argument is not an ancestor.
    */
   public int getIndexFrom(AbstractNode ancestorNode)
   {
      if (mParent == null) return -1;
      AbstractNode ancestor = mParent;
      AbstractNode abstractNode = this;

      while ((ancestor != ancestorNode) && (ancestor != null))
      {
         abstractNode = ancestor;
         ancestor = ancestor.mParent;
      }

      if (ancestor == null) return -1;

      int i = 0;
      for (AbstractNode node : ancestor.mChildren)
   {
         if (node == abstractNode)
         {
            return i;
         }
         i++;
      }

      return -1;
   }

   /**
    * Get the index by class among the parent's children.
    *
    * @return The index of the node for its type among the parent's children, -1 if the node has no parent.
    */
   @Override
   public int getSameTypeIndex()
   {
      if (mParent == null) return -1;

      int sameTypeIndex = 0;
      // Uses the runtime class with isInstance, so siblings of subclasses count towards the index.
      final Class<? extends AbstractNode> type = getClass();

      for (AbstractNode node : mParent.mChildren)
   {
         if (type.isInstance(node))
         {
            if (node == this)
            {
               return sameTypeIndex;
            }
            sameTypeIndex++;
         }
      }
      return -1;
   }

   /**
    * Returns the backing list itself; adding or removing through it bypasses the NodesManager
    * registration done by addChild and removeChild.
    */
   @Override
   public final ArrayList<AbstractNode> getChildren()
   {
      return mChildren;
   }

   /**
    * Lazy view filtered on each iteration, so it reflects the children at that moment.
    */
   @Override
   public final <T> Iterable<T> getChildren(final Class<T> cls)
   {
      return new Iterable<T>()
   {
         public Iterator<T> iterator()
   {
            return new FilteredIterator<T>(mChildren.iterator(), new FilteredIterator.Filter()
   {
               public boolean matches(Object elem) {
                  return cls.isInstance(elem);
               }
   });
         }
   };
   }

   public final <T> Iterable<AbstractNode> getChildrenNot(final Class<T> cls)
   {
      return new Iterable<AbstractNode>()
   {
         public Iterator<AbstractNode> iterator()
   {
            return new FilteredIterator<AbstractNode>(mChildren.iterator(), new FilteredIterator.Filter()
   {
               public boolean matches(Object elem) {
                  return !cls.isInstance(elem);
               }
   });
         }
   };
   }

   /**
    * Returns a match only when exactly one node of cls exists among all descendants; none or
    * several give null.
    */
   public final <T> T getChildRecursively(Class<T> cls)
   {
   	ArrayList<T> list = getChildrenRecursively(cls);
   	if (list.size() == 1)
   		return list.get(0);

   	return null;
   }

   /**
    * Order is this node's matching children first, then each child's matches in turn, not a
    * pre-order walk.
    */
   public final <T> ArrayList<T> getChildrenRecursively(Class<T> cls)
   {
      ArrayList<T> list = new ArrayList<>();
      for (T child : getChildren(cls))
   {
         list.add(child);
      }

      for (AbstractNode child : getChildren())
   {
         list.addAll(child.getChildrenRecursively(cls));
      }

      return list;
   }

   public final ArrayList<AbstractNode> getChildrenRecursively()
   {
      ArrayList<AbstractNode> list = new ArrayList<AbstractNode>();
      list.addAll(getChildren());

      for (AbstractNode child : getChildren())
      {
         list.addAll(child.getChildrenRecursively());
      }

      return list;
   }

   /**
    * Pre-order, depth-first: each child is followed by its own descendants.
    */
   @Override
   public final ArrayList<AbstractNode> getDescendants()
   {
      ArrayList<AbstractNode> list = new ArrayList<AbstractNode>();
      populateDescendants(list);
      return list;
  }

  private void populateDescendants(ArrayList<AbstractNode> list)
  {
    for (AbstractNode child : getChildren())
  {
      list.add(child);
      child.populateDescendants(list);
    }
  }

   @Override
   public final <T> Iterable<T> getDescendants(final Class<T> cls)
  {
      ArrayList<T> list = new ArrayList<>();
      populateDescendants(cls, list);
      return list;
  }

   @SuppressWarnings("unchecked" )
   private <T> void populateDescendants(Class<T> cls, ArrayList<T> list)
  {
    for (AbstractNode child : getChildren())
  {
      if(cls.isInstance(child))
   {
         list.add( (T) child);
      }
      child.populateDescendants(cls, list);
    }
  }

  @Override
  @SuppressWarnings("unchecked" )
  public final <T> T getFirstChild(final Class<T> cls)
   {
      for (AbstractNode childNode : mChildren)
   {
         if (cls.isInstance(childNode))
         {
            return (T) childNode;
         }
      }

      return null;
  }

  @Override
  @SuppressWarnings("unchecked" )
  public final <T> T getLastChild(Class<T> cls)
   {
      ListIterator<AbstractNode> iterator;
      for (iterator = mChildren.listIterator(mChildren.size()); iterator.hasPrevious();)
      {
         AbstractNode child = iterator.previous();
         if (cls.isInstance(child))
         {
            return (T) child;
         }
      }

      return null;
   }

   /**
    * First match in pre-order; the whole matching list is built to find it.
    */
   public final <T> T getFirstDescendant(Class<T> cls)
   {
      Iterable<T> descendants = getDescendants(cls);

      if (descendants.iterator().hasNext())
         return descendants.iterator().next();
      else
         return null;
   }

  public final <T> AbstractNode getFirstDescendantWithControllerType(Class<T> cls)
  {
    List<AbstractNode> nodes = getDescendantsWithControllerType(cls);

    if (nodes.size() > 0) {
      return nodes.get(0);
    }

    return null;
  }

  /**
   * Post-order: every descendant is handled before this node. The nodes stay in their parents'
   * child lists.
   */
  public final void onRecursiveRemoved()
   {
      for (AbstractNode child : mChildren)
      {
         child.onRecursiveRemoved();
      }
      onRemoved();
   }

   public void onAdded() {}

   /**
    * Notifies the controller first, then unregisters from the NodesManager.
    */
   public void onRemoved()
   {
      if(null != getController())
      {
         getController().onRemoved();
      }
      getNodesManager().unregisterNode(this);
   }

   /**
    * Only direct children are refreshed; deeper nodes are not reached here.
    */
   public void updateStylesChildren()
   {
      for (AbstractNode child : mChildren)
   {
         if(null != child.getController())
         {
            child.getController().onUpdateStyles();
         }
      }
   }

   /**
    * Lets the node react to changed attributes before its controller gets the whole list. Nothing
    * happens, including the style map rebuild, when the node has no controller.
    */
   public void onSetAttributes(List<AttributeType> list)
   {
      if(null != getController())
      {
         for(AttributeType attributeType : list)
   {
            switch (attributeType)
            {
               case STYLE:
               {
                  // Rebuilt before the controller and the children are refreshed, so style lookups
                  // made during the refresh see the new mapping; children are refreshed too
                  // because their lookups fall back to this node when they define no value.
                  updateStylesMapping();
                  getController().onUpdateStyles();
                  updateStylesChildren();
               }
               break;

               // Focus, dialog type and activity changes refresh only the selectors tied to them.
               case FOCUS:
               {
                  getController().onUpdateStyles(StylePseudoSelector.FOCUS);
               }
               break;

               case DIALOG_TYPE:
               {
                  getController().onUpdateStyles(StylePseudoSelector.QUERY, StylePseudoSelector.DISPLAY, StylePseudoSelector.INPUT);
               }
               break;

               case ACTIVE:
               {
                  getController().onUpdateStyles(StylePseudoSelector.ACTIVE, StylePseudoSelector.INACTIVE);
               }
               break;

               default:
                  break;
            }
         }
         getController().onSetAttributes(list);
      }
   }

   public void onUpdateStyles()
   {
      if (null != getController())
      {
         getController().onUpdateStyles();
      }
   }

   /**
    * Rebuilds the map from pseudo selector to style attributes that getStyleAttributeString reads.
    * Nodes inside a StyleList subtree are skipped. The old entries are cleared even when no user
    * interface node or StyleList is found, which leaves the map empty.
    */
   public void updateStylesMapping()
   {
      if (!(this instanceof StyleListNode) && null == getAncestor(StyleListNode.class))
      {
         // Cleared first so styles dropped from the STYLE attribute or from the style list no
         // longer apply.
         if (!mPseudoSelectorStyleNodes.isEmpty())
         {
            mPseudoSelectorStyleNodes.clear();
         }

         if (null != mApplication && null != mApplication.getUserInterfaceNode())
   {
            // The class name is the full node type name, such as "Edit", not its abbreviation.
            String classname = getType().getDvmName();
            final StyleListNode styleListNode = mApplication.getUserInterfaceNode().getFirstChild(StyleListNode.class);

            if (null != styleListNode)
            {
               String values = getAttribute(AttributeType.STYLE);

               if (null != values)
               {

                  // Example: type Edit with STYLE "big red" tries "Edit.big", ".big", "Edit.red",
                  // ".red", then "Edit", "*" and "". Empty words from repeated spaces are skipped.
                  final TextUtils.SimpleStringSplitter stringSplitter = new TextUtils.SimpleStringSplitter(' ');
                  stringSplitter.setString(values);
                  while (stringSplitter.hasNext())
   {
                     final String value = stringSplitter.next();

                     if (!value.isEmpty())
                     {
                        applyPseudoSelectorStyleNodes(styleListNode, classname + "." + value, "." + value);
                     }
                  }

               }

               // Type-wide, universal and empty patterns are applied after the named styles, so
               // their attributes land after them in each selector's list.
               applyPseudoSelectorStyleNodes(styleListNode, classname, "*", "");
            }
         }
      }
   }

   private void applyPseudoSelectorStyleNodes(StyleListNode styleListNode, String... patterns)
   {
      for (String pattern : patterns)
      {
         for (final StyleNode styleNode : styleListNode.getChildren(StyleNode.class))
         {
            // Only the part before the first colon is compared with the pattern; "Edit:focus:even"
            // matches "Edit" and files its attributes under both FOCUS and EVEN.
            final String[] stylePseudoSelectors = styleNode.getAuiName().split(":");

            if (stylePseudoSelectors.length >= 1 && stylePseudoSelectors[0].equals(pattern))
            {
               if (stylePseudoSelectors.length > 1)
               {
                  for (int stylePseudoSelectorCount = 1; stylePseudoSelectorCount < stylePseudoSelectors.length; stylePseudoSelectorCount++)
                  {
                     StylePseudoSelector stylePseudoSelector = StylePseudoSelector.fromDvmName(stylePseudoSelectors[stylePseudoSelectorCount]);
                     addPseudoSelectorAndStyleAttributes(stylePseudoSelector, styleNode);
                  }
               }
               else
               {
                  // Style names without a colon go under UNDEFINED, which getStyleAttributeString
                  // ranks by style name length.
                  addPseudoSelectorAndStyleAttributes(StylePseudoSelector.UNDEFINED, styleNode);
               }
            }
         }
      }
   }

   /**
    * Appends a style node's attributes to the list for one selector, skipping attribute nodes
    * already present, so the first-added order is kept.
    */
   private void addPseudoSelectorAndStyleAttributes(StylePseudoSelector stylePseudoSelector, StyleNode styleNode)
   {
      if (mPseudoSelectorStyleNodes.containsKey(stylePseudoSelector))
      {
         final List<StyleAttributeNode> styleAttributeNodes = mPseudoSelectorStyleNodes.get(stylePseudoSelector);
         for (StyleAttributeNode styleAttributeNode : styleNode.getChildren(StyleAttributeNode.class))
   {
            if (!styleAttributeNodes.contains(styleAttributeNode))
            {
               styleAttributeNodes.add(styleAttributeNode);
            }
         }
      }
      else
      {
         final List<StyleAttributeNode> styleAttributeNodes = new ArrayList<StyleAttributeNode>();

         for (StyleAttributeNode styleAttributeNode : styleNode.getChildren(StyleAttributeNode.class))
   {
            if (!styleAttributeNodes.contains(styleAttributeNode))
            {
               styleAttributeNodes.add(styleAttributeNode);
            }
         }
         mPseudoSelectorStyleNodes.put(stylePseudoSelector, styleAttributeNodes);
      }
   }

   @Override
   public String getStyleAttributeString(String attributeName)
   {
   	return getStyleAttributeString(attributeName, (Class<?>) null);
   }

   /**
    * Resolves a style attribute for this node in three steps: a value whose pseudo selector
    * currently holds, then the value from the longest-named unqualified style, and last the
    * parent's value. Returns null when nothing up the chain defines the attribute.
    */
   @Override
   public String getStyleAttributeString(String attributeName, Class<?> className)
   {
      // Keyed by attribute node, so an attribute node listed under several selectors keeps only
      // one of them here.
      HashMap<StyleAttributeNode, StylePseudoSelector> stylesAttributes = new HashMap<>();
      for (StylePseudoSelector stylePseudoSelector : mPseudoSelectorStyleNodes.keySet())
      {
         for (StyleAttributeNode styleAttributeNode : mPseudoSelectorStyleNodes.get(stylePseudoSelector))
   {
            if (styleAttributeNode.getAuiName().equals(attributeName))
   {
               stylesAttributes.put(styleAttributeNode, stylePseudoSelector);
            }
         }
      }

      // The first attribute whose selector holds is returned; which one is met first follows
      // HashMap order, not the order of the styles.
      for (StyleAttributeNode styleAttributeNode : stylesAttributes.keySet())
      {
         boolean acceptValue = false;

         switch (stylesAttributes.get(styleAttributeNode))
         {
            case FOCUS:
            {
               acceptValue = isFocused();
            }
            break;

            case QUERY:
            {
               // For the dialog-dependent selectors the attributes are read from a value-container
               // parent when there is one, otherwise from this node.
               AbstractNode dialogTypeNode = this;
               if (getParent() instanceof IValueContainerNode)
               {
                  dialogTypeNode = getParent();
               }
               String dialogTypeString = dialogTypeNode.getAttribute(AttributeType.DIALOG_TYPE);

               // Holds only in a Construct dialog.
               if (dialogTypeString != null && DialogType.fromDvmName(dialogTypeString) == DialogType.CONSTRUCT)
               {
                  acceptValue = true;
               }
            }
            break;

            case DISPLAY:
            {
               AbstractNode dialogTypeNode = this;
               if (getParent() instanceof IValueContainerNode)
               {
                  dialogTypeNode = getParent();
               }
               String dialogTypeString = dialogTypeNode.getAttribute(AttributeType.DIALOG_TYPE);

               // Holds only in a DisplayArray dialog.
               if (dialogTypeString != null && DialogType.fromDvmName(dialogTypeString) == DialogType.DISPLAY_ARRAY)
               {
                  acceptValue = true;
               }
            }
            break;

            case INPUT:
            {
               AbstractNode dialogTypeNode = this;
               if (getParent() instanceof IValueContainerNode)
               {
                  dialogTypeNode = getParent();
               }
               String dialogTypeString = dialogTypeNode.getAttribute(AttributeType.DIALOG_TYPE);

               // Holds for Input, InputArray and Construct, so in a Construct dialog both the
               // query and the input styles can apply.
               if (dialogTypeString != null &&
                     (DialogType.fromDvmName(dialogTypeString) == DialogType.INPUT_ARRAY || DialogType.fromDvmName(dialogTypeString) == DialogType.INPUT || DialogType.fromDvmName(dialogTypeString) == DialogType.CONSTRUCT))
               {
                  acceptValue = true;
               }
            }
            break;

            case ACTIVE:
            {
               AbstractNode dialogTypeNode = this;
               if (getParent() instanceof IValueContainerNode)
               {
                  dialogTypeNode = getParent();
               }
               // Falls back to ACTION_ACTIVE when ACTIVE is unset; the value must parse as an int,
               // and any non-zero number counts as active.
               String activeAttribute = dialogTypeNode.getAttribute(AttributeType.ACTIVE);
               if (activeAttribute == null)
               {
                  activeAttribute = dialogTypeNode.getAttribute(AttributeType.ACTION_ACTIVE);
               }
               if (activeAttribute != null && Integer.parseInt(activeAttribute) != 0)
               {
                  acceptValue = true;
               }
            }
            break;

            case INACTIVE:
            {
               AbstractNode dialogTypeNode = this;
               if (getParent() instanceof IValueContainerNode)
               {
                  dialogTypeNode = getParent();
               }
               String activeAttribute = dialogTypeNode.getAttribute(AttributeType.ACTIVE);
               if (activeAttribute == null)
               {
                  activeAttribute = dialogTypeNode.getAttribute(AttributeType.ACTION_ACTIVE);
               }
               // Holds only when the value is set and equals zero; an unset value matches neither
               // active nor inactive.
               if (activeAttribute != null && Integer.parseInt(activeAttribute) == 0)
               {
                  acceptValue = true;
               }
            }
            break;

            case MESSAGE:
            {
               // Message and error selectors apply only to a MessageNode; a message with no type
               // matches neither.
               if(this instanceof MessageNode)
               {
                  String typeAttribute = getAttribute(AttributeType.TYPE);
                  if (typeAttribute != null && !typeAttribute.equals("error"))
                  {
                     acceptValue = true;
                  }
               }
            }
            break;

            case ERROR:
            {
               if(this instanceof MessageNode)
               {
                  String typeAttribute = getAttribute(AttributeType.TYPE);
                  if (typeAttribute != null && typeAttribute.equals("error"))
                  {
                     acceptValue = true;
                  }
               }
            }
            break;

            // Even, odd and summary-line selectors never hold here, so their styles are not
            // returned by this step.
            case UNDEFINED:
            default:
               break;
         }

         if (acceptValue)
         {
            return styleAttributeNode.getAuiValue();
         }
      }

      // Without a matching pseudo selector, the style with the longest name wins
      StyleAttributeNode winnerStyleAttributeNode = null;
      if (stylesAttributes.containsValue(StylePseudoSelector.UNDEFINED))
      {
         for (StyleAttributeNode styleAttributeNode : stylesAttributes.keySet())
      {
            if (stylesAttributes.get(styleAttributeNode) == StylePseudoSelector.UNDEFINED)
         {
               // Example: with unqualified styles "Edit.big" and "Edit" both setting the
               // attribute, "Edit.big" (8 characters) beats "Edit" (4) and "*" (1); on equal
               // length the first one met stays.
               if (null == winnerStyleAttributeNode || ((StyleNode) styleAttributeNode.getParent()).getAuiName().length() > ((StyleNode) winnerStyleAttributeNode.getParent()).getAuiName().length())
            {
                  winnerStyleAttributeNode = styleAttributeNode;
               }
            }
         }
      }

      String attributeValue = null;
      if(winnerStyleAttributeNode != null)
      {
         attributeValue = winnerStyleAttributeNode.getAuiValue();
      }

      if(attributeValue == null)
      {
         AbstractNode parent = getParent();
         // Inheritance stops when the direct parent is an instance of className; the recursive
         // call passes no class, so ancestors beyond it are not checked against className.
         if(parent != null && (className == null || !className.isInstance(parent)))
         {
            return getParent().getStyleAttributeString(attributeName);
         }
         return null;
      }

      return attributeValue;
   }

   @Override
   public String getStyleAttributeString(String attributeName, String defaultValue)
   {
      String value = getStyleAttributeString(attributeName);
      return value != null ? value : defaultValue;
   }

   /**
    * A set value must parse as a decimal int, or Integer.parseInt throws NumberFormatException.
    */
   @Override
   public int getStyleAttributeInt(String attributeName, int defaultValue)
   {
      String value = getStyleAttributeString(attributeName);
      return value != null ? Integer.parseInt(value) : defaultValue;
   }

   /**
    * "true" and "yes" in any case, and "1", give true; any other set value, such as "0" or "on",
    * gives false rather than defaultValue.
    */
   @Override
   public boolean getStyleAttributeBool(String attributeName, boolean defaultValue)
   {
      String value = getStyleAttributeString(attributeName);
      if (value != null)
      {
         return value.toLowerCase(Locale.getDefault()).equals("true") || value.toLowerCase(Locale.getDefault()).equals("yes") || value.equals("1");
      }
      return defaultValue;
   }

   /**
    * Saves this subtree into outState. "_aui" holds attribute values keyed by abbreviation,
    * "_children" the child count and one bundle per child keyed "0", "1" and so on; "_controller"
    * holds the controller state when there is a controller. Only set attributes are stored, so
    * unset ones stay unset on restore.
    */
   public void onSaveInstanceState(Bundle outState)
   {
      Bundle auiBundle = new Bundle();

      for (AttributeType attributeType : getAttributeTypes())
   {
         if(this.hasAttribute(attributeType)) {
            final String attribute = this.getAttribute(attributeType);
            // Attribute types sharing an abbreviation, such as SQL_TAB_NAME and SQL_TYPE with
            // "sqT", share one key, and the later one in getAttributeTypes overwrites the earlier.
            auiBundle.putString(attributeType.getDvmAbbrev(), attribute);
         }
      }

      auiBundle.putInt("_children", mChildren.size());

      int count = 0;
      for(AbstractNode child : mChildren)
   {
         Bundle childBundle = new Bundle();
         // The type is stored by abbreviation, which NodeType.fromDvmName accepts back; "Unknown"
         // from UNKNOWN maps back to UNKNOWN.
         childBundle.putString("_type", child.getType().getDvmAbbrev());
         childBundle.putInt("_idRef", child.getIdRef());
         // The child writes its own "_aui" and "_controller" entries into childBundle, where
         // onRestoreInstanceState reads them back.
         child.onSaveInstanceState(childBundle);
         auiBundle.putBundle(Integer.toString(count), childBundle);
         count++;
      }

      outState.putBundle("_aui", auiBundle);

      if(getController() != null)
   {
         Bundle controllerBundle = new Bundle();
         getController().onSaveInstanceState(controllerBundle);
         outState.putBundle("_controller", controllerBundle);
    }
  }

   /**
    * Rebuilds attributes and children from a bundle written by onSaveInstanceState, which must
    * contain "_aui". Attributes go through the NodesManager before any child is created.
    */
   public void onRestoreInstanceState(Bundle savedInstanceState)
   {
      Bundle auiBundle = savedInstanceState.getBundle("_aui");

      for (AttributeType attributeType : getAttributeTypes())
   {
         String value = auiBundle.getString(attributeType.getDvmAbbrev());
         if(value != null)
   {
            getNodesManager().setNodeAttribute(this, attributeType, value);
         }
      }

      int count = auiBundle.getInt("_children");
      // Children are re-created in saved order, each with its saved type, idRef and controller
      // state, and then restored recursively.
      for(int i = 0; i < count; i++)
   {
         Bundle childBundle = auiBundle.getBundle(Integer.toString(i));
         NodeType type = NodeType.fromDvmName(childBundle.getString("_type"));
         int idRef = childBundle.getInt("_idRef");
         Bundle controllerBundle = childBundle.getBundle("_controller");
         // The controller bundle reaches addNode before the child's own attributes are restored.
         AbstractNode child = getNodesManager().addNode(this, type, idRef, controllerBundle);
         child.onRestoreInstanceState(childBundle);
      }
   }

   public interface IConditionCallback
   {
      boolean check(AbstractNode node);
   }

   /**
    * Only one callback is kept; registering again replaces the previous one.
    */
   public void registerForChildrenChanges(OnChildrenChangedCallback onChildrenChangedCallback)
   {
      mOnChildrenChangedCallback = onChildrenChangedCallback;
      getNodesManager().registerNodeForChildrenChanges(this);
   }

   public void unregisterFromChildrenChanged()
   {
      mOnChildrenChangedCallback = null;
      getNodesManager().unregisterNodeFromChildrenChanges(this);
   }

   public OnChildrenChangedCallback getOnChildrenChangedCallback()
   {
      return mOnChildrenChangedCallback;
   }

   private OnChildrenChangedCallback mOnChildrenChangedCallback;

   public interface OnChildrenChangedCallback
   {
      void onChanged();
   }

   /**
    * Replays every set attribute through onSetAttributes so the controller applies them again;
    * nothing is sent when none is set.
    */
   @Override
   public final void resetAttributes()
   {
      final ArrayList<AttributeType> list = new ArrayList<>();
      for (final AttributeType attributeType : getAttributeTypes())
      {
         if (hasAttribute(attributeType))
         {
            list.add(attributeType);
         }
      }
      if (!list.isEmpty())
      {
         onSetAttributes(list);
      }
   }

   public void notifyAttributeChanged(final AttributeType attributeType)
   {
      if (null != getController())
      {
         getController().onSetAttribute(attributeType);
      }
   }


   public abstract NodeType getType();

   @Override
   public AbstractController getController()
   {
      return null;
   }

   /**
    * The base node has no attributes; subclasses that hold attributes override this, getAttribute
    * and setAttribute.
    */
   @Override
   public boolean hasAttribute(AttributeType attributeType)
   {
      return false;
   }

   @Override
   public String getAttribute(AttributeType attributeType)
   {
      return null;
   }

   public abstract AttributeType[] getAttributeTypes();

   public void setAttribute(AttributeType attributeType, String attributeValue)
   {
   }

   /**
    * Builds an "AuiTree" document with a "NodesDefault" section of default values followed by a
    * "Nodes" section with this subtree. Returns an empty string when serialization fails.
    */
   public String toXml()
   {
      String xml;
      XmlSerializer serializer;
      serializer = Xml.newSerializer();
      try
      {
         StringWriter writer = new StringWriter();
         serializer.setOutput(writer);
         serializer.startDocument("utf-8", Boolean.valueOf(false));

         serializer.startTag(null, "AuiTree");

         serializer.startTag(null, "NodesDefault");
         defaultToXml(serializer);
         serializer.endTag(null, "NodesDefault");

         serializer.startTag(null, "Nodes");
         toXml(serializer);
         serializer.endTag(null, "Nodes");

         serializer.endTag(null, "AuiTree");

         serializer.flush();
         writer.close();
         xml = writer.toString();
      }
      catch (IOException e)
      {
         Log.e("[CLIENT][MODEL] Unable to create an XML serializer", e);
         return "";
      }
      return xml;
   }

   /**
    * Writes, for this node and every descendant, a default node of the same type built without an
    * application or parent, with all its attribute types, so the XML records each type's initial
    * values. A type appears once per occurrence in the tree.
    */
   public void defaultToXml(XmlSerializer serializer)
   {
      try
      {
         Method method = AbstractNode.class.getDeclaredMethod("createNode", NodeType.class, Application.class, int.class, AbstractNode.class);
         // With a null parent the base constructor skips addChild, so the throwaway node is not
         // added to any child list. It carries this node's idRef.
         AbstractNode node = (AbstractNode) method.invoke(null, getType(), null, getIdRef(), null);
         serializer.startTag(null, node.getType().getDvmName());
         serializer.attribute(null, "idRef", Integer.toString(node.getIdRef()));
         for (AttributeType attributeType : node.getAttributeTypes())
         {
            serializer.attribute(null, attributeType.getDvmName(), node.getAttribute(attributeType));
         }
         serializer.endTag(null, node.getType().getDvmName());

         for (AbstractNode child : getChildren())
         {
            child.defaultToXml(serializer);
         }
      }
      catch (IOException e)
      {
         Log.e("[CLIENT][MODEL] Unable to serialize a node", e);
      }
      catch (NoSuchMethodException e)
      {
         Log.e(e);
      }
      catch (InvocationTargetException e)
      {
         Log.e(e);
      }
      catch (IllegalAccessException e)
      {
         Log.e(e);
      }
   }

   /**
    * Writes this node as an element named by its full type name, with its idRef and set
    * attributes, and its children nested inside in order.
    */
   public void toXml(XmlSerializer serializer)
   {
      try
      {
         serializer.startTag(null, getType().getDvmName());
         serializer.attribute(null, "idRef", Integer.toString(mIdRef));
         for (AttributeType attributeType : getAttributeTypes())
         {
            if(hasAttribute(attributeType))
   {
               serializer.attribute(null, attributeType.getDvmName(), getAttribute(attributeType));
            }
         }

         for (AbstractNode child : getChildren())
   {
            child.toXml(serializer);
         }
         serializer.endTag(null, getType().getDvmName());
      }
      catch (IOException e)
      {
         Log.e("[CLIENT][MODEL] Unable to serialize a node", e);
      }
   }

   /**
    * ORs the 0x10 and 0x20 bits of the grid width or height flags of layoutable children, looking
    * through value-container children to their first layoutable child and down through all
    * descendants. A direct child with 0x10 returns 0x10 alone at once, dropping bits gathered so
    * far; a 0x10 found deeper is only ORed in, so the result can then hold both bits.
    */
   protected int getDescendentFlexibleFlags(Orientation orientation)
   {
      int result = 0;
      for(AbstractNode node : mChildren)
   {
         AbstractGridLayoutableNode gridLayoutableNode = null;
         if(node instanceof AbstractGridLayoutableNode)
   {
            gridLayoutableNode = (AbstractGridLayoutableNode)node;
         }
         else if(node instanceof IValueContainerNode)
   {
            gridLayoutableNode = node.getFirstChild(AbstractGridLayoutableNode.class);
         }

         if(gridLayoutableNode != null)
   {
            int flags;
            if (orientation == Orientation.HORIZONTAL)
            {
               flags = gridLayoutableNode.getGridWidthLayoutFlags();
            }
            else
            {
               flags = gridLayoutableNode.getGridHeightLayoutFlags();
            }
            if ((flags & AbstractGridLayoutableNode.LAYOUT_STRETCH)!=0)
            {
               return AbstractGridLayoutableNode.LAYOUT_STRETCH;
            }
            else if ((flags & AbstractGridLayoutableNode.LAYOUT_GROW)!=0)
            {
               result |= AbstractGridLayoutableNode.LAYOUT_GROW;
            }
         }

         result |= node.getDescendentFlexibleFlags(orientation);
      }
      return result;
   }

   /**
    * Looks up, by identity, the controller state pending for this node among the DvmEvents added
    * nodes; null when this node is not among them.
    */
   public Bundle getRestoreInstanceStateBundle()
   {
      DvmEvents dvmEvents = getNodesManager().getDvmEvents();

      for (DvmEvents.NodeData data : dvmEvents.mAddedNodes)
   {
         if (data.mNode == this)
   {
            return data.mControllerState;
         }
      }
      return null;
   }

   /**
    * True when this is the only layoutable node, apart from form, box, grid, group and stack
    * containers, within its page, or within its form when not in a page. Inside a page the page's
    * parent must be a FolderNode, and that folder must itself be single.
    */
   @SuppressWarnings("unchecked" )
   public boolean isSingleLayoutableNode()
   {
      final ArrayList<AbstractNode> abstractNodes = new ArrayList<>();

      AbstractNode pageAbstractNode = this.getAncestor(PageNode.class);
      if(pageAbstractNode != null)
   {
         FolderNode folderNode = (FolderNode) (pageAbstractNode.getParent());
         if(!folderNode.isSingleLayoutableNode())
         {
            return false;
         }
         fillTypeNodesToTargetNode(this, this, AbstractGridLayoutableNode.class, PageNode.class, abstractNodes);
      }
      else
      {
         fillTypeNodesToTargetNode(this, this, AbstractGridLayoutableNode.class, FormNode.class, abstractNodes);
      }

      // Iterates a copy because removing from the list being iterated would throw
      // ConcurrentModificationException.
      for(final AbstractNode node : (ArrayList<AbstractNode>)abstractNodes.clone())
   {
         if(node instanceof FormNode || node instanceof BoxNode || node instanceof GridNode || node instanceof GroupNode || node instanceof StackNode)
   {
            abstractNodes.remove(node);
         }
      }

      return ((abstractNodes.size() == 1) && abstractNodes.get(0) == this);
   }

   /**
    * Walks from this node up to the first ancestor of stopType, collecting nodes of the given
    * type found beside the path. At each level every sibling's subtree is scanned, except
    * childNode's and the subtree already visited, and matching siblings themselves are added,
    * including the nodes on the path. A stop-type ancestor must exist, since getParent() is
    * dereferenced at every level.
    */
   public <T,R> void fillTypeNodesToTargetNode(AbstractNode sourceNode, AbstractNode childNode, Class<T> type, Class<R> stopType, ArrayList<AbstractNode> abstractNodes)
   {
      // Returns before scanning the stop node's siblings, so nodes outside the page or form are
      // never collected.
      if(stopType.isInstance(this))
   {
         return;
      }

      for(AbstractNode child : getParent().getChildren())
   {
         if(child != childNode && sourceNode != null && sourceNode.getParent() != child)
   {
            fillChildrenTypeNodes(child, type, abstractNodes);
         }
         if(type.isInstance(child))
   {
            abstractNodes.add(child);
         }

      }
      // The next level gets this node as source, so its own subtree is not scanned again among its
      // siblings.
      getParent().fillTypeNodesToTargetNode(this, childNode, type, stopType, abstractNodes);
   }

   /**
    * Adds every matching descendant of node in pre-order; node itself is not checked.
    */
   public <T> void fillChildrenTypeNodes(AbstractNode node, Class<T> type, ArrayList<AbstractNode> abstractNodes)
   {
      for(AbstractNode child : node.getChildren())
   {
         if(type.isInstance(child))
   {
            abstractNodes.add(child);
     }
         fillChildrenTypeNodes(child, type, abstractNodes);
      }
   }

   /**
    * True when any descendant, at any depth, can take full screen; the search stops at the first
    * one.
    */
   public boolean containsFullScreenChild()
   {
      boolean hasChild = false;
      for(AbstractNode child : getChildren())
   {
         if(child.canTakeFullScreen())
         {
            return true;
         }
         else
         {
            hasChild = child.containsFullScreenChild();

            if(hasChild)
            {
               break;
            }
         }
      }
      return hasChild;
   }

   public void onOrientationChanged()
   {
      if(null != getController())
      {
         getController().onOrientationChanged();
      }
   }

   /**
    * Nearest ancestor with the attribute set, starting at the parent; this node itself is not
    * checked.
    */
   public AbstractNode getFirstParentWithAttributeSet(AttributeType attributeType)
   {
      AbstractNode parent = getParent();
      if(parent != null)
   {
         if(parent.hasAttribute(attributeType))
         {
            return parent;
         }
         return parent.getFirstParentWithAttributeSet(attributeType);
      }
      return null;
   }

   /**
    * Notifies this node's controller before the subtree, so parents always hear of the status
    * before their children.
    */
   public void onRuntimeStatusUpdated(RuntimeStatus runtimeStatus)
   {
      AbstractController controller = getController();
      if(null != controller)
   {
         controller.onRuntimeStatusUpdated(runtimeStatus);
      }

      for(AbstractNode child : mChildren)
   {
         child.onRuntimeStatusUpdated(runtimeStatus);
      }
   }

   boolean isInStackedLayout()
   {
      if(getAncestor(StackNode.class) != null)
   {
         return true;
      }

      return false;
   }

   /**
    * True when the user interface's focused node is this node, its value-container parent, or a
    * FormFieldNode whose first child is this node. The UserInterfaceNode and nodes outside one are
    * never focused.
    */
   @Override
   public boolean isFocused()
   {
      final UserInterfaceNode userInterfaceNode = getAncestor(UserInterfaceNode.class);

      if(null != userInterfaceNode && !(this instanceof UserInterfaceNode))
   {
         AbstractNode focusedNode = userInterfaceNode.getFocusedNode();
         AbstractNode view = this;

         if(getParent() instanceof IValueContainerNode)
         {
            view = getParent();
         }

         if(focusedNode == view || (focusedNode instanceof FormFieldNode && focusedNode.getChild(0) == this))
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Example output: "{ type: Edit, idRef: 12 }".
    */
   @Override
   public String toString()
	{
      StringBuilder string = new StringBuilder();
      string.append("{ type: ");
      string.append(getType().getDvmName());
      string.append(", idRef: ");
      string.append(getIdRef());
      string.append(" }");
      return string.toString();
	}

   public void onNoVMRespond()
  {
    Log.v("public void onNoVMRespond()");
  }
}
