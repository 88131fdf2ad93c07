/*
 * Shows the whiteboard toolbar and turns its button clicks and radio-group changes into calls on a
 * ToolBarListener supplied by the host. It keeps the current pen color, pen size and shape in
 * fields. The color and shape menus start as view stubs, are inflated on first opening and are
 * then only shown or hidden; each time they open, they check the button matching the stored color
 * or shape. selectTool marks one of the pen, eraser, text and shape buttons as selected. setPen
 * and the enable and visibility setters use views found in onCreateView, so they work only once
 * the view exists, and every listener call is skipped while no listener is set.
 */
package com.fensatro.hdclass.common.whiteboard.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.fensatro.hdclass.common.ResourceIds.Color;
import com.fensatro.hdclass.common.ResourceIds.Id;
import com.fensatro.hdclass.common.ResourceIds.Layout;
import com.fensatro.hdclass.common.ui.BaseFragment;
import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.b.PenSize;
import com.fensatro.hdclass.common.whiteboard.b.ShapeType;

public class WBToolBarFragment extends BaseFragment implements
    View.OnClickListener {
  private ViewStub colorMenuStub;
  private RelativeLayout colorMenu;

  private ViewStub graphMenuStub;
  private RelativeLayout graphMenu;

  private ToolBarListener listener;

  private ImageButton undoButton;
  private ImageButton redoButton;
  private ImageButton clearButton;
  private ImageButton penButton;
  private ImageButton colorButton;
  private ImageButton eraserButton;
  private ImageButton textButton;
  private ImageButton graphButton;

  private RadioGroup penSizeGroup;

  /**
   * Current pen color as a resolved color value. It is 0 until setPen, setPenColor or a color
   * choice sets it, and it is compared with each palette color when the color menu opens.
   */
  private int penColor;
  /**
   * Null until setPen or a size choice sets it; a pen click before either passes null to
   * onPenSelected.
   */
  private PenSize penSize;

  /**
   * The chosen shape, or null when none is chosen. Pen, eraser, text and setPen clear it, and a
   * null value makes the shape menu open with nothing checked.
   */
  private ShapeType graphType;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Every button is wired to this fragment's onClick, which tells them apart by view id.
    View view = inflater.inflate(Layout.fragment_wb_toolbar, container, false);

    undoButton = view.findViewById(Id.btn_undo);
    undoButton.setOnClickListener(this);

    redoButton = view.findViewById(Id.btn_redo);
    redoButton.setOnClickListener(this);

    clearButton = view.findViewById(Id.btn_clear);
    clearButton.setOnClickListener(this);

    penButton = view.findViewById(Id.btn_pen);
    penButton.setOnClickListener(this);

    colorButton = view.findViewById(Id.btn_color);
    colorButton.setOnClickListener(this);

    eraserButton = view.findViewById(Id.btn_eraser);
    eraserButton.setOnClickListener(this);

    textButton = view.findViewById(Id.btn_text);
    textButton.setOnClickListener(this);
    
    graphButton = view.findViewById(Id.btn_graph);
    graphButton.setOnClickListener(this);

    penSizeGroup = view.findViewById(Id.rg_pen_size);
    penSizeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Records the size and reports it; a checked id other than the three sizes changes
        // nothing.
        if (checkedId == Id.rb_pen_small) {
          penSize = PenSize.SMALL;
          if (listener != null)
            listener.onPenSizeSelected(PenSize.SMALL);
        } else if (checkedId == Id.rb_pen_middle) {
          penSize = PenSize.MIDDLE;
          if (listener != null)
            listener.onPenSizeSelected(PenSize.MIDDLE);
        } else if (checkedId == Id.rb_pen_large) {
          penSize = PenSize.LARGE;
          if (listener != null)
            listener.onPenSizeSelected(PenSize.LARGE);
        }
      }
    });

    // The menus stay uninflated stubs until first opened in this view. The menu fields stay null
    // until then, also when a new view replaces one whose menus were opened.
    colorMenuStub = view.findViewById(Id.vs_menu_color);
    graphMenuStub = view.findViewById(Id.vs_menu_graph);
    colorMenu = null;
    graphMenu = null;
    
    // Start with the pen tool highlighted; this only sets the button states and does not call the
    // listener.
    selectTool(0);

    return view;
  }

  public void setPen(int penColor, PenSize size) {
    this.penColor = penColor;
    this.penSize = size;
    this.graphType = null;
    int sizeId = Id.rb_pen_small;
    // size must not be null, since switching on a null enum throws NullPointerException.
    switch (size) {
    case SMALL:
      sizeId = Id.rb_pen_small;
      break;
    case MIDDLE:
      sizeId = Id.rb_pen_middle;
      break;
    case LARGE:
      sizeId = Id.rb_pen_large;
      break;
    }
    // Needs the view from onCreateView. If this button was not yet checked, the size listener
    // above runs and reports the size to the listener.
    RadioButton rb = getView().findViewById(sizeId);
    rb.setChecked(true);
  }

  public void setListener(ToolBarListener listener) {
    this.listener = listener;
  }

  public void setUndoEnabled(boolean enable) {
    // Uses undoButton from onCreateView; like the other setters here, it throws
    // NullPointerException if called before the first view is created.
    undoButton.setEnabled(enable);
  }

  public void setPenColor(int color) {
    // Only stores the color: the listener is not told, and the color menu shows it as checked the
    // next time it opens.
    this.penColor = color;
  }

  public void setRedoEnabled(boolean enable) {
    redoButton.setEnabled(enable);
  }

  public void setClearEnabled(boolean enable) {
    clearButton.setEnabled(enable);
  }

  public void setTextVisible(boolean textVisible) {
    textButton.setVisibility(textVisible ? View.VISIBLE : View.GONE);
  }
  
  public void setGraphVisible(boolean graphVisible){
    graphButton.setVisibility(graphVisible ? View.VISIBLE : View.GONE);
  }

  private void showColorMenu() {
    // The stub is inflated once per view. After that the menu, its close button and its color
    // listener are reused, and later calls only re-check and show.
    if (colorMenu == null) {
      colorMenuStub.inflate();
      colorMenu = getView().findViewById(Id.layout_menu_color);
      ImageButton closeBtn = colorMenu
          .findViewById(Id.btn_close_color);
      closeBtn.setOnClickListener(this);
      RadioGroup colorGroup = colorMenu
          .findViewById(Id.rg_color);
      colorGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
          // Maps the checked button to one of nine palette color resources, stores the resolved
          // color, reports it and closes the menu.
          int colorId = -1;
          if (checkedId == Id.rb_color_red) {
            colorId = Color.wb_pen_red;
          } else if (checkedId == Id.rb_color_dark_blue) {
            colorId = Color.wb_pen_dark_blue;
          } else if (checkedId == Id.rb_color_black) {
            colorId = Color.wb_pen_black;
          } else if (checkedId == Id.rb_color_dark_green) {
            colorId = Color.wb_pen_dark_green;
          } else if (checkedId == Id.rb_color_orange) {
            colorId = Color.wb_pen_orange;
          } else if (checkedId == Id.rb_color_light_green) {
            colorId = Color.wb_pen_light_green;
          } else if (checkedId == Id.rb_color_gray) {
            colorId = Color.wb_pen_gray;
          } else if (checkedId == Id.rb_color_blue) {
            colorId = Color.wb_pen_blue;
          } else if (checkedId == Id.rb_color_white) {
            colorId = Color.wb_pen_white;
          }
          penColor = DensityUtils.getColor(colorId, getContext());
          if (listener != null)
            listener.onColorSelected(penColor);
          hideColorMenu();
        }
      });
    }
    // Finds the button for the stored color by comparing it with each resolved palette color; a
    // color that matches none falls back to red.
    int btnId = Id.rb_color_red;
    if (penColor == DensityUtils.getColor(Color.wb_pen_red, getContext())) {
      btnId = Id.rb_color_red;
    } else if (penColor == DensityUtils.getColor(Color.wb_pen_dark_blue, getContext())) {
      btnId = Id.rb_color_dark_blue;
    } else if (penColor == DensityUtils.getColor(Color.wb_pen_black, getContext())) {
      btnId = Id.rb_color_black;
    } else if (penColor == DensityUtils.getColor(Color.wb_pen_dark_green, getContext())) {
      btnId = Id.rb_color_dark_green;
    } else if (penColor == DensityUtils.getColor(Color.wb_pen_orange, getContext())) {
      btnId = Id.rb_color_orange;
    } else if (penColor == DensityUtils.getColor(Color.wb_pen_light_green, getContext())) {
      btnId = Id.rb_color_light_green;
    } else if (penColor == DensityUtils.getColor(Color.wb_pen_gray, getContext())) {
      btnId = Id.rb_color_gray;
    } else if (penColor == DensityUtils.getColor(Color.wb_pen_blue, getContext())) {
      btnId = Id.rb_color_blue;
    } else if (penColor == DensityUtils.getColor(Color.wb_pen_white, getContext())) {
      btnId = Id.rb_color_white;
    }
    RadioButton rb = colorMenu.findViewById(btnId);
    // If this button was not checked, checking it runs the color listener above, which reports
    // that color and hides the menu. The setVisibility call below still shows the menu afterwards.
    rb.setChecked(true);
    // Tapping the color that is already checked changes nothing in the group, so this click
    // listener is what closes the menu.
    rb.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        hideColorMenu();
      }
    });
    
    colorMenu.setVisibility(View.VISIBLE);
  }

  private void hideColorMenu() {
    colorMenu.setVisibility(View.GONE);
  }
  
  private void showGraphMenu() {
    // Inflated once per view, like the color menu.
    if (graphMenu == null) {
      graphMenuStub.inflate();
      graphMenu = getView().findViewById(Id.layout_menu_graph);
      ImageButton closeBtn = graphMenu
          .findViewById(Id.btn_close_graph);
      closeBtn.setOnClickListener(this);
      RadioGroup graphGroup = graphMenu
          .findViewById(Id.rg_graph);
      graphGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
          // Maps the checked id to a shape. The -1 sent when the group is cleared matches no
          // branch, so graphType keeps its value.
          if (checkedId == Id.rb_graph_circle) {
            graphType = ShapeType.CIRCLE;
          } else if (checkedId == Id.rb_graph_co2d) {
            graphType = ShapeType.COORDINATE_2D;
          } else if (checkedId == Id.rb_graph_co3d) {
            graphType = ShapeType.COORDINATE_3D;
          } else if (checkedId == Id.rb_graph_cube) {
            graphType = ShapeType.CUBE;
          } else if (checkedId == Id.rb_graph_cuboid) {
            graphType = ShapeType.CUBOID;
          } else if (checkedId == Id.rb_graph_dottedline) {
            graphType = ShapeType.DOTTED_LINE;
          } else if (checkedId == Id.rb_graph_line) {
            graphType = ShapeType.LINE;
          } else if (checkedId == Id.rb_graph_rect) {
            graphType = ShapeType.RECTANGLE;
          } else if (checkedId == Id.rb_graph_squre) {
            graphType = ShapeType.SQURE;
          } else if (checkedId == Id.rb_graph_iso_triange) {
            graphType = ShapeType.ISO_TRIANGLE;
          } else if (checkedId == Id.rb_graph_right_triange) {
            graphType = ShapeType.RIGHT_TRIANGLE;
          }          
          // Only a real shape choice reports the shape and switches the highlighted tool to shape;
          // opening the menu alone leaves the current tool highlighted.
          if (graphType != null) {
            if (listener != null)
              listener.onShapeSelected(graphType);
            selectTool(3);
          }
          hideGraphMenu();
        }
      });
    }
    // Checks the button of the stored shape, so the menu opens on the last choice. If that button
    // was not yet checked, the shape listener above runs, reports the shape and selects the shape
    // tool.
    if (graphType != null) {
      int btnId = Id.rb_graph_circle;
      switch (graphType) {
      case CIRCLE:
        btnId = Id.rb_graph_circle;
        break;
      case SQURE:
        btnId = Id.rb_graph_squre;
        break;
      case RECTANGLE:
        btnId = Id.rb_graph_rect;
        break;
      case ISO_TRIANGLE:
        btnId = Id.rb_graph_iso_triange;
        break;
      case RIGHT_TRIANGLE:
        btnId = Id.rb_graph_right_triange;
        break;
      case LINE:
        btnId = Id.rb_graph_line;
        break;
      case DOTTED_LINE:
        btnId = Id.rb_graph_dottedline;
        break;
      case CUBE:
        btnId = Id.rb_graph_cube;
        break;
      case CUBOID:
        btnId = Id.rb_graph_cuboid;
        break;
      case COORDINATE_2D:
        btnId = Id.rb_graph_co2d;
        break;
      case COORDINATE_3D:
        btnId = Id.rb_graph_co3d;
        break;
      }
      RadioButton rb = graphMenu.findViewById(btnId);
      rb.setChecked(true);
      // As in the color menu, tapping the already-checked shape closes the menu through this
      // listener.
      rb.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          hideGraphMenu();
        }
      });
    } else {
      RadioGroup graphGroup = graphMenu
          .findViewById(Id.rg_graph);
      // With no stored shape, uncheck any leftover choice. If something was checked, the group
      // reports -1, which leaves graphType null but runs hideGraphMenu; the setVisibility below
      // then shows the menu anyway.
      graphGroup.clearCheck();
    }
    
    graphMenu.setVisibility(View.VISIBLE);
  }

  private void hideGraphMenu() {
    graphMenu.setVisibility(View.GONE);
  }

  // 0: pen, 1: eraser, 2: text, 3: graph
  private void selectTool(int stateType) {
    // Each case selects one button and clears the other three; any other value leaves all four as
    // they are.
    switch (stateType) {
    case 0:
      penButton.setSelected(true);
      eraserButton.setSelected(false);
      textButton.setSelected(false);
      graphButton.setSelected(false);
      break;
    case 1:
      penButton.setSelected(false);
      eraserButton.setSelected(true);
      textButton.setSelected(false);
      graphButton.setSelected(false);
      break;
    case 2:
      penButton.setSelected(false);
      eraserButton.setSelected(false);
      textButton.setSelected(true);
      graphButton.setSelected(false);
      break;
    case 3:
      penButton.setSelected(false);
      eraserButton.setSelected(false);
      textButton.setSelected(false);
      graphButton.setSelected(true);
      break;
    }
  }

  @Override
  public void onClick(View v) {
    // The close buttons of both menus also land here once those menus are inflated.
    int id = v.getId();
    if (id == Id.btn_undo) {
      if (listener != null)
        listener.onUndo();
    } else if (id == Id.btn_redo) {
      if (listener != null)
        listener.onRedo();
    } else if (id == Id.btn_clear) {
      if (listener != null)
        listener.onClear();
    } else if (id == Id.btn_pen) {
      // Choosing pen, eraser or text drops any stored shape, so the shape menu next opens with
      // nothing checked.
      graphType = null;
      selectTool(0);
      if (listener != null)
        listener.onPenSelected(penSize, penColor);
    } else if (id == Id.btn_color) {
      showColorMenu();
    } else if (id == Id.btn_eraser) {
      graphType = null;
      selectTool(1);
      if (listener != null)
        listener.onEraserSelected();
    } else if (id == Id.btn_text) {
      graphType = null;
      selectTool(2);
      if (listener != null)
        listener.onTextSelected();
    } else if (id == Id.btn_graph) {
      showGraphMenu();
    }else if (id == Id.btn_close_color) {
      hideColorMenu();
    }else if (id == Id.btn_close_graph) {
      hideGraphMenu();
    }
  }

  /**
   * Implemented by the host. onPenSelected carries the stored size and color, onColorSelected a
   * resolved color value, and onShapeSelected one of the shape menu's choices.
   */
  public interface ToolBarListener {
    public void onPenSelected(PenSize size, int color);

    public void onColorSelected(int color);

    public void onPenSizeSelected(PenSize size);

    public void onEraserSelected();

    public void onTextSelected();

    public void onShapeSelected(ShapeType shapeType);

    public void onUndo();

    public void onRedo();

    public void onClear();
  }
}
