/*
 * Draws a grid of cells from a TableViewDatasource, with a header row and a header column at index
 * -1, and tracks a rectangular cell selection that is reported to listeners. Cell sizes are
 * measured from the formatted text of every cell and cached in lists shifted by one, so the
 * headers sit at list index 0. Positions are running sums of those sizes plus spacing. onMeasure
 * and onDraw rebuild the cache through updateCellSizes, while setCell and updateAll clear it so
 * the next draw measures again. Drawing goes through the camera matrix, so layout is in world
 * units and only cells overlapping the camera's visible world area are painted.
 */
package org.pelretra.labnote.android.docsection.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

import org.pelretra.labnote.android.type.ALimsValueFormatter;
import org.pelretra.labnote.android.util.LabstoryViewCamera;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;

/** Displays a table. */
public class TableView extends View
{
    /**
     * Inclusive block of cells, from one row and column to another; -1 stands for the header row
     * or header column.
     */
    public static class TableSelection implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Builds a single-cell selection. The Integer arguments are unboxed, so a null row or
         * column, as returned by getRowFromPos beyond the table, throws NullPointerException.
         */
        public TableSelection(Integer row, Integer col)
        {
            fromCol = toCol = col;
            fromRow = toRow = row;
        }
        
        /** First column */
        public int fromCol;
        
        /** Last column */
        public int toCol;
        /**
         * First row
         */
        public int fromRow;
        
        /** Last row */
        public int toRow;

        @Override
        public String toString()
        {
            // For row 2, column 3 this gives "2 - 2, 3 - 3".
            return "" + fromRow + " - " + toRow + ", " + fromCol + " - " + toCol;
        }
    }

    /**
     * Callbacks run synchronously inside setSelection, in list order, after the redraw is
     * requested.
     */
    public static interface TableSelectionListener
    {
        /** Notify the selection has changed. */
        public void selectionChanged(TableSelection newSelection);
    }

    /** Auto zoom to fill the screen */
    private boolean autoZoom = false;

    /**
     * Receives the measured size in onMeasure and supplies the matrix and screen-to-world
     * conversions that onDraw uses for drawing and culling.
     */
    protected LabstoryViewCamera cam = new LabstoryViewCamera();

    /** The model */
    protected TableViewDatasource tableObject = new TableViewDatasourceEmpty();

    /** The view selection. null == nothing selected. */
    private TableSelection selection;

    /** List of selection listeners. */
    public LinkedList<TableSelectionListener> listeners = new LinkedList<TableSelectionListener>();
    
    /** Temp Rect pour la prise en mesure du texte */
    private Rect tempBounds = new Rect();

    /** Space around every cell */
    private float cellSpacing = 1f;

    /** Marge autour du contenu d'une cellule */
    private float contentMargin = 5f;

    /** Taille de la fonte */
    private float textSize = 40f;

    /** Position des lignes */
    private ArrayList<Float> posRow = new ArrayList<Float>();

    /** Position des colonnes */
    private ArrayList<Float> posCol = new ArrayList<Float>();

    /** Width of the columns */
    private ArrayList<Float> widthCol = new ArrayList<Float>();

    /** Heights of the rows */
    private ArrayList<Float> heightRow = new ArrayList<Float>();

    /** text height */
    private int texth;

    /** Color for cursor */
    private Paint colorSelection;

    /** Color for cell */
    private Paint colorCell;

    /** Color for header cell */
    private Paint colorHeaderCell;

    /** Color for text */
    private Paint colorText;

    /**
     * Both constructors share myinit, so paints and text metrics are ready before any measure or
     * draw.
     */
    public TableView(Context context)
    {
        super(context);
        myinit(context);
    }

    public TableView(Context context, AttributeSet attr)
    {
        super(context, attr);
        myinit(context);
    }

    /**
     * Stores the selection without copying or checking it; null clears it. Listeners are told even
     * if the value did not change.
     */
    public void setSelection(TableSelection sel)
    {
        this.selection = sel;
        invalidate();
        for (TableSelectionListener l : listeners)
        {
            l.selectionChanged(sel);
        }
    }

    /**
     * Collapses the selection to the cell right of its top-left corner in the same row. At the
     * last column it stays put, and it does not wrap to the next row. With no selection it does
     * nothing.
     */
    public void moveNextCell()
    {
        if (selection != null)
        {
            int row = selection.fromRow;
            int col = selection.fromCol;
            if (col < tableObject.getNumColumns() - 1)
            {
                col++;
            }
            TableSelection n = new TableSelection(row, col);
            setSelection(n);
        }
    }

    public TableSelection getSelection()
    {
        return this.selection;
    }

    /**
     * Measures the height of "A" once at the fixed text size; drawCell uses this for every
     * baseline.
     */
    private void myinit(Context context)
    {
        setFocusable(true);
        setClickable(true);
        this.colorSelection = new Paint();
        this.colorSelection.setColor(Color.MAGENTA);
        this.colorSelection.setStyle(Style.STROKE);
        this.colorSelection.setStrokeWidth(3);

        this.colorCell = new Paint();
        this.colorCell.setColor(Color.WHITE);
        this.colorCell.setStyle(Style.FILL_AND_STROKE);

        this.colorHeaderCell = new Paint();
        this.colorHeaderCell.setColor(Color.argb(255, 0x33, 0x99, 0xff));
        this.colorHeaderCell.setStyle(Style.FILL_AND_STROKE);

        this.colorText = new Paint();
        colorText.setTextSize(textSize);
        colorText.getTextBounds("A", 0, 1, tempBounds);
        texth = tempBounds.height();

        Paint colorBG = new Paint();
        colorBG.setColor(Color.LTGRAY);
        this.setBackgroundColor(colorBG.getColor());
    }

    public void setDatasource(TableViewDatasource tableObject)
    {
        this.tableObject = tableObject;
        invalidate();
    }

    /**
     * Without auto zoom the view takes the sizes offered by the parent.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        // With auto zoom, the height is the total height of the table
        int measuredWidth;
        int measuredHeight;
        if (autoZoom)
        {
            measuredWidth = MeasureSpec.getSize(widthSpec);
            
            // This can change the widths and heights
            updateCellSizes();
            
            // With zero rows, numrow - 1 is -1, so the height is the bottom of the header row
            // alone.
            int numrow = tableObject.getNumRows();
            
            // Total table height, without margins
            float toth = getRowPos(numrow - 1) + getRowHeight(numrow - 1);

            measuredHeight = (int) toth;
        }
        else
        {
            measuredWidth = MeasureSpec.getSize(widthSpec);
            measuredHeight = MeasureSpec.getSize(heightSpec);
        }
        // The camera must know the size before onDraw converts screen edges to world coordinates.
        cam.setMeasures(measuredWidth, measuredHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private boolean isHeaderIndex(int curRow, int curCol)
    {
        return curCol == -1 || curRow == -1;
    }

    /**
     * These four getters add one to the index, so -1 reads the header entry at list index 0; they
     * assume updateCellSizes has filled the lists.
     */
    protected float getColumnWidth(int i)
    {
        return widthCol.get(i + 1);
    }

    protected float getRowHeight(int i)
    {
        return heightRow.get(i + 1);
    }

    protected float getColumnPos(int i)
    {
        return posCol.get(i + 1);
    }

    protected float getRowPos(int i)
    {
        return posRow.get(i + 1);
    }

    /**
     * Widest formatted text over the header row and every data row of the column, at least 50,
     * plus the margin on both sides. A 120-pixel text gives 130, and short texts give 60.
     */
    private void updateColumnWidth(int curCol)
    {
        float maxw = 50;
        for (int curRow = -1; curRow < tableObject.getNumRows(); curRow++)
        {
            LimsAttributeValue value = getCell(curRow, curCol);
            String text = ALimsValueFormatter.format(getContext(), value);
            colorText.getTextBounds(text, 0, text.length(), tempBounds);
            if (tempBounds.width() > maxw)
            {
                maxw = tempBounds.width();
            }
        }
        maxw += contentMargin * 2;
        widthCol.set(curCol + 1, maxw);
    }

    /**
     * Same approach as the column width, over every column of the row: at least 30 before margins,
     * so 40 is the minimum height.
     */
    private void updateRowHeight(int curRow)
    {
        float maxh = 30;
        for (int curCol = -1; curCol < tableObject.getNumColumns(); curCol++)
        {
            LimsAttributeValue value = getCell(curRow, curCol);
            String text = ALimsValueFormatter.format(getContext(), value);
            colorText.getTextBounds(text, 0, text.length(), tempBounds);
            if (tempBounds.height() > maxh)
            {
                maxh = tempBounds.height();
            }
        }
        maxh += contentMargin * 2;
        heightRow.set(curRow + 1, maxh);
    }

    /** Recalculate the row heights and of the cell sizes. Update positions. */
    private void updateCellSizes()
    {
        if (tableObject.getNumRows() != heightRow.size() + 1 || tableObject.getNumColumns() != widthCol.size() + 1)
        {
        	System.err.println("Wrong row & col count, updating");
            widthCol.clear();
            heightRow.clear();
        }
        // Rebuilds only when both lists are empty, so a computed layout is reused until something
        // clears it.
        if (widthCol.isEmpty() && heightRow.isEmpty())
        {
            // Append default heights and widths
            widthCol.clear();
            heightRow.clear();

            for (int curRow = -1; curRow < tableObject.getNumRows(); curRow++)
            {
                // Seeds one entry per row plus one for the header, so updateColumnWidth and the
                // getters can index curRow + 1.
                heightRow.add(30f);
            }
            
            for (int curCol = -1; curCol < tableObject.getNumColumns(); curCol++)
            {
                widthCol.add(0f);
            }
            
            // Widths and heights must all be set before updateCellPositions sums them.
            for (int curCol = -1; curCol < tableObject.getNumColumns(); curCol++)
            {
                updateColumnWidth(curCol);
            }

            for (int curRow = -1; curRow < tableObject.getNumRows(); curRow++)
            {
                updateRowHeight(curRow);
            }
            
            updateCellPositions();
            
            // With auto zoom, stretch the last column to fill the screen width
            if (autoZoom)
            {
                // widthCol index numcol is the last data column, because of the header offset. Its
                // left edge is compared with the screen width: on a 1080-wide screen, a last
                // column starting at 700 becomes 380 wide.
                int numcol = tableObject.getNumColumns();
                if (numcol > 0)
                {
                    int w = cam.screenWidth;
                    float totw = getColumnPos(numcol - 1);
                    if (totw < w)
                    {
                        float range = w - totw;
                        widthCol.set(numcol, range);
                    }
                }
            }
        }
    }

    /**
     * Emptying both lists makes the next updateCellSizes recompute everything.
     */
    private void invalidateCellSizes()
    {
        widthCol.clear();
        heightRow.clear();
    }

    /**
     * Each position is the previous one plus that cell's size plus cellSpacing, with one extra
     * trailing entry marking the end. Heights 40 and 50 with spacing 1 give 0, 41, 92.
     */
    private void updateCellPositions()
    {
        posRow.clear();
        posRow.add(0f);
        for (int i = 0; i < heightRow.size(); i++)
        {
            posRow.add(posRow.get(i) + heightRow.get(i) + cellSpacing);
        }

        posCol.clear();
        posCol.add(0f);
        for (int i = 0; i < widthCol.size(); i++)
        {
            posCol.add(posCol.get(i) + widthCol.get(i) + cellSpacing);
        }
    }

    /**
     * Use after the datasource contents change outside setCell, so that sizes are measured again
     * on the next draw.
     */
    public void updateAll()
    {
        invalidateCellSizes();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Everything until restore is drawn in world coordinates through the camera matrix.
        canvas.save();
        canvas.concat(cam.getCameraMatrix());

        // Make sure the cell sizes are defined, in case onMeasure has not been called first
        updateCellSizes();

        // Draw each cell
        // Draw all visible cells according to the current zoom factor

        float minWorldX = cam.camera2worldX(0);
        // The visible world rectangle is found by converting the screen corners.
        float maxWorldX = cam.camera2worldX(cam.screenWidth);

        float minWorldY = cam.camera2worldY(0);
        float maxWorldY = cam.camera2worldY(cam.screenHeight);

        // Culling horizontal
        int maxCol = tableObject.getNumColumns();
        int minCol = -1;
        // minCol ends just after the last column that lies fully left of the view, and maxCol at
        // the first column starting right of it, so the inner loop spans only visible columns.
        for (int curCol = -1; curCol < tableObject.getNumColumns(); curCol++)
        {
            float colpos = getColumnPos(curCol);
            float colwidth = getColumnWidth(curCol);
            if (colpos + colwidth < minWorldX)
            {
                minCol = curCol + 1;
            }
            if (colpos > maxWorldX)
            {
                maxCol = curCol;
                break;
            }
        }

        colorText.setColor(Color.BLACK);
        colorText.setTextSize(textSize);
        // Rows are laid out in increasing order, so rows above the view are skipped and the loop
        // stops at the first row below it.
        for (int curRow = -1; curRow < tableObject.getNumRows(); curRow++)
        {
            float rowpos = getRowPos(curRow);
            float rowheight = getRowHeight(curRow);
            
            if (rowpos + rowheight < minWorldY)
            {
                continue;
            }
            if (rowpos > maxWorldY)
            {
                break;
            }
            
            for (int curCol = minCol; curCol < maxCol; curCol++)
            {
                float colpos = getColumnPos(curCol);
                float colwidth = getColumnWidth(curCol);
                if (colpos + colwidth < minWorldX)
                {
                    continue;
                }
                if (colpos > maxWorldX)
                {
                    continue;
                }
                
                LimsAttributeValue value = getCell(curRow, curCol);
                String text = ALimsValueFormatter.format(getContext(), value);
                
                Paint bgcol;
                // A cell in row -1 or column -1 is filled with the header colour.
                if (isHeaderIndex(curRow, curCol))
                {
                    bgcol = colorHeaderCell;
                }
                else
                {
                    bgcol = colorCell;
                }
                
                drawCell(canvas, text, colpos, rowpos, colwidth, rowheight, colorText, bgcol);
            }
        }

        if (selection != null)
        {
            // The rectangle runs from the first cell's top-left to the last cell's bottom-right,
            // widened by one unit on each side so the stroke surrounds the cells.
            final float left = getColumnPos(selection.fromCol) - 1;
            final float top = getRowPos(selection.fromRow) - 1;
            final float right = getColumnPos(selection.toCol) + getColumnWidth(selection.toCol) + 1;
            final float bottom = getRowPos(selection.toRow) + getRowHeight(selection.toRow) + 1;
            canvas.drawRect(left, top, right, bottom, this.colorSelection);
        }
        canvas.restore();
    }

    /**
     * The fill stops one unit short on the right and bottom edges. The text baseline sits texth
     * plus the margin below the cell top, so the top of a capital letter lies about contentMargin
     * inside.
     */
    private void drawCell(Canvas canvas, String text, float x, float y, float w, float h, Paint colorText, Paint colorCell)
    {
        canvas.drawRect(x, y, x + w - 1, y + h - 1, colorCell);
        canvas.drawText(text, x + contentMargin, y + texth + contentMargin, colorText);
    }

    public void setAutoZoom(boolean b)
    {
        this.autoZoom = b;
    }

    /**
     * Squared distance, which avoids a square root; (3, 4) gives 25.
     */
    protected static float dist2(final float dx, final float dy)
    {
        return dx * dx + dy * dy;
    }

    protected static float dist2(final float[] u, final float[] v)
    {
        return dist2(u[0] - v[0], u[1] - v[1]);
    }

    /**
     * Returns the first row, header included, whose bottom edge is below y, so a y in the spacing
     * gap maps to the next row. The loop bound covers the header and every data row, since posRow
     * holds two entries more than the row count. Below the last row it returns null.
     */
    public Integer getRowFromPos(float y)
    {
        if (widthCol.isEmpty())
        {
            updateCellSizes();
        }

        for (int i = -1; i < posRow.size() - 2; i++)
        {
            if (y < getRowPos(i) + getRowHeight(i))
            {
                return i;
            }
        }
        return null;
    }

    /**
     * Same search along x over the column positions; null means right of the last column.
     */
    public Integer getColumnFromPos(float x)
    {
        if (heightRow.isEmpty())
        {
            updateCellSizes();
        }

        for (int i = -1; i < posCol.size() - 2; i++)
        {
            if (x < getColumnPos(i) + getColumnWidth(i))
            {
                return i;
            }
        }
        return null;
    }

    /**
     * Maps the header indexes to text values built from the datasource names. The corner cell (-1,
     * -1) is always empty text, and only data cells come from getData.
     */
    public LimsAttributeValue getCell(int row, int col)
    {
        if (row == -1)
        {
            if (col == -1)
            {
                return new LimsAttributeValueText("");
            }
            else
            {
                return new LimsAttributeValueText(tableObject.getColName(col));
            }
        }
        else
        {
            if (col == -1)
            {
                return new LimsAttributeValueText(tableObject.getRowName(row));
            }
            else
            {
                return tableObject.getData(row, col);
            }
        }
    }

    /**
     * Writes through to the datasource; the corner cell is ignored. Data cells are always stored
     * as text values. The cached sizes are cleared because the new text may change column width or
     * row height.
     */
    public void setCell(int row, int col, String s)
    {
        if (row == -1)
        {
            if (col != -1)
            {
                tableObject.setColumnName(col, s);
            }
        }
        else
        {
            if (col == -1)
            {
                tableObject.setRowName(row, s);
            }
            else
            {
                tableObject.setData(row, col, new LimsAttributeValueText(s));
            }
        }
        invalidateCellSizes();
        invalidate();
    }
}
