/*
 * Holds the 81 cells of a 9x9 sudoku grid. It builds them from a JSON pair of puzzle and solution
 * strings, lays them out in a screen rectangle, draws them on a Canvas and applies player edits to
 * the selected cell. init must run before updateBoardRect, which gives each cell the rectangle
 * that drawBoard, drawValues and clicked rely on; the drawing methods stop early while a cell
 * lacks one. clicked sets the selected cell, which setValue, eraseValueFromSelectedCell and
 * fillValue then change, and each newly entered digit is pushed onto a list that undo pops.
 */
package com.ralvitor.sudoku.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import com.ralvitor.sudoku.GameSound;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/*
 This board is independent, and don't have any idea about its game type.
 It just renders the passing block of 9x9 values, if values are not 0.
 */
public class Board {

    /**
     * Cells per side, and also the stride used to index the 81-character level strings in
     * getLevelCellText.
     */
    private static final int BOARD_SIZE = 9;

    /**
     * init fills this column by column (column outer, row inner); setCells replaces it outright,
     * so later calls act on the caller's list.
     */
    private ArrayList<Cell> cells = new ArrayList<>();
    /**
     * Screen area of the whole grid, set by updateBoardRect; drawBoard reads it for the box
     * borders and the outer border.
     */
    private RectF boardRect;

    /**
     * Cell last hit by clicked, or null after init and restart; drawValues highlights around it,
     * and every editing method acts only on it.
     */
    private Cell selectedCell;

    /*
    All the rendering Paints,
     */
    private final Paint boardBorderPaint;
    private final Paint boardCellBorderPaint;
    private final Paint boardPredefinedCellBGPaint;
    private final Paint boardSelectedCellBGPaint;
    /**
     * Fill for cells that share a row, column or box with the selected cell.
     */
    private final Paint boardSelectedCellCorrespodedCellPaint;
    /**
     * Fill for other cells showing the same non-zero digit as the selected cell.
     */
    private final Paint boardSelectedCellNumberHeighlightPaint;
    private final Paint predefinedCellTextPaint;
    private final Paint inputCellTextPaint;
    /**
     * Used for an input digit that differs from the cell's solution digit.
     */
    private final Paint inputCellWrongTextPaint;
    /**
     * Smaller text for pencil marks, each drawn inside one ninth of a cell.
     */
    private final Paint inputCellPencilTextPaint;

    /* Keep adding all the filled values in it, and removing it as soon as any value get removed (We are using this for Undo Functionality for our game) */
    final private ArrayList<Cell> fillCellsForUndo=new ArrayList<>();

    /**
     * Builds each Paint once from color resources, with stroke widths and text sizes given in dp
     * and converted by Utils.dpToPx; the cell list stays empty until init.
     */
    public Board(Context context) {

        boardBorderPaint = new Paint();
        boardBorderPaint.setColor(ContextCompat.getColor(context, R.color.boardBorder));
        boardBorderPaint.setStyle(Paint.Style.STROKE);
        boardBorderPaint.setStrokeWidth(Utils.dpToPx(3));

        boardCellBorderPaint = new Paint();
        boardCellBorderPaint.setColor(ContextCompat.getColor(context, R.color.boardCellBorder));
        boardCellBorderPaint.setStyle(Paint.Style.STROKE);
        boardCellBorderPaint.setStrokeWidth(Utils.dpToPx(1));

        boardPredefinedCellBGPaint = new Paint();
        boardPredefinedCellBGPaint.setColor(ContextCompat.getColor(context, R.color.boardPredefinedCellBG));
        boardPredefinedCellBGPaint.setStyle(Paint.Style.FILL);

        boardSelectedCellBGPaint = new Paint();
        boardSelectedCellBGPaint.setColor(ContextCompat.getColor(context, R.color.boardSelectedCellBG));
        boardSelectedCellBGPaint.setStyle(Paint.Style.FILL);

        boardSelectedCellCorrespodedCellPaint = new Paint();
        boardSelectedCellCorrespodedCellPaint.setColor(ContextCompat.getColor(context, R.color.boardSelectedConditionedCellBG));
        boardSelectedCellCorrespodedCellPaint.setStyle(Paint.Style.FILL);

        boardSelectedCellNumberHeighlightPaint = new Paint();
        boardSelectedCellNumberHeighlightPaint.setColor(ContextCompat.getColor(context, R.color.boardSelectedCellConditionedNumberCellBG));
        boardSelectedCellNumberHeighlightPaint.setStyle(Paint.Style.FILL);

        predefinedCellTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        predefinedCellTextPaint.setColor(ContextCompat.getColor(context, R.color.boardPredefinedCellTextColor));
        predefinedCellTextPaint.setTextSize(Utils.dpToPx(20));
        predefinedCellTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        inputCellTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        inputCellTextPaint.setColor(ContextCompat.getColor(context, R.color.boardInputCellTextColor));
        inputCellTextPaint.setTextSize(Utils.dpToPx(20));
        inputCellTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        inputCellWrongTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        inputCellWrongTextPaint.setColor(ContextCompat.getColor(context, R.color.boardInputCellWrongTextColor));
        inputCellWrongTextPaint.setTextSize(Utils.dpToPx(20));
        inputCellWrongTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        inputCellPencilTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        inputCellPencilTextPaint.setColor(ContextCompat.getColor(context, R.color.boardInputCellTextColor));
        inputCellPencilTextPaint.setTextSize(Utils.dpToPx(8));
        inputCellPencilTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

    }

    /**
     * Expects cells[0] to be the puzzle and cells[1] the solution, each a string of at least 81
     * digit characters in which '0' marks a blank. Both strings are read before the selection and
     * the list are cleared, so a JSONException from a missing entry leaves the previous board
     * untouched. A non-zero puzzle digit becomes a fixed, non-editable value; a blank leaves value
     * 0 and editable true. No rectangles are set here, so updateBoardRect must follow before
     * drawing or clicks.
     */
    public void init(final JSONArray cells) {
        try {
            String predefined = cells.getString(0);
            String solution = cells.getString(1);
            selectedCell = null;
            this.cells.clear();
            for (int column = 0; column < BOARD_SIZE; column++) {
                for (int row = 0; row < BOARD_SIZE; row++) {
                    Cell cell = new Cell();
                    cell.setRow(row);
                    cell.setColumn(column);
                    // getLevelCellText turns '0' into an empty string, which Integer.parseInt
                    // rejects, so the solution string is expected to hold only 1-9.
                    cell.setCorrectValue(Integer.parseInt(getLevelCellText(solution, row, column)));
                    String value = getLevelCellText(predefined, row, column);
                    if (value.length() > 0) {
                        cell.setValue(Integer.parseInt(value));
                        cell.setEditable(false);
                    } else {
                        cell.setEditable(true);
                    }
                    // drawValues compares these box numbers to find cells sharing the selected
                    // cell's box.
                    cell.setBoxNumber(Utils.squareNumber(row, column));
                    this.cells.add(cell);
                }
            }
        } catch (JSONException je) {
            // The error is only printed, and init returns normally.
            je.printStackTrace();
        }
    }

    public ArrayList<Cell> getCells() {
        return cells;
    }

    /**
     * Replaces the list by reference; selectedCell is not reset and may point at a cell outside
     * the new list.
     */
    public void setCells(ArrayList<Cell> cells) {
        this.cells = cells;
    }

    /**
     * Splits the width into nine equal squares and uses that size on both axes, so the rect is
     * expected to be square. A cell's row sets its horizontal offset and its column its vertical
     * one: with a 900-pixel width and left and top at 0, row 2 column 4 gets left 200, top 400,
     * right 300, bottom 500. Each call makes new RectF objects.
     */
    public void updateBoardRect(RectF boardRect) {
        this.boardRect = boardRect;
        float cellSize = boardRect.width() / BOARD_SIZE;
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            cell.setRectF(new RectF(
                    boardRect.left + cell.getRow() * cellSize,
                    boardRect.top + cell.getColumn() * cellSize,
                    boardRect.left + cell.getRow() * cellSize + cellSize,
                    boardRect.top + cell.getColumn() * cellSize + cellSize
            ));
        }
    }

    /**
     * Draws thin borders for all cells, then thick borders for the nine 3x3 boxes and the outer
     * edge, so the thick lines paint over the thin ones. It returns at the first cell without a
     * rectangle, which happens before updateBoardRect has run.
     */
    public void drawBoard(final Canvas canvas) {
        for (int i = 0; i < cells.size(); i++) {
            RectF rect = cells.get(i).getRectF();
            if (rect == null) return;
            canvas.drawRect(rect, boardCellBorderPaint);
        }
        /* It will highlight inside box-border */
        float boxSize = boardRect.width() / 3;
        for (int column = 0; column < 3; column++)
            for (int row = 0; row < 3; row++)
                canvas.drawRect(boardRect.left + row * boxSize, boardRect.top + column * boxSize, boardRect.left + row * boxSize + boxSize, boardRect.top + column * boxSize + boxSize, boardBorderPaint);
        /* It will highlight outside box-border */
        canvas.drawRect(boardRect, boardBorderPaint);
    }

    /* This will render all the values of level, in the boardRect.
     */
    public void drawValues(final Canvas canvas) {
        // For each cell the layers go in order: fixed-cell background, then the selected or
        // related highlight, then the same-number highlight, then the digit and pencil marks, so
        // later fills cover earlier ones.
        try {
            for (int i = 0; i < cells.size(); i++) {
                final Cell cell = cells.get(i);
                RectF rect = cell.getRectF();
                // Stops drawing every remaining cell at the first one without a rectangle, as
                // drawBoard does.
                if (rect == null) return;
                int drawValue = cell.getValue();
                int inputValue = cell.getInputValue();


                if (drawValue > 0) {
                    canvas.drawRect(rect, boardPredefinedCellBGPaint);
                }
                /* This drawing across row,column and square boxNumber on the base of selected cell */
                if (selectedCell != null && (rect == selectedCell.getRectF())) {
                    // Rectangle identity picks out the selected cell, since updateBoardRect gives
                    // each cell its own RectF.
                    canvas.drawRect(rect, boardSelectedCellBGPaint);
                } else if (selectedCell != null && (selectedCell.getRow() == cell.getRow() || selectedCell.getColumn() == cell.getColumn() || selectedCell.getBoxNumber() == cell.getBoxNumber())) {
                    canvas.drawRect(rect, boardSelectedCellCorrespodedCellPaint);
                }
                if (selectedCell != null) {
                    // A fixed cell shows its value and an editable cell its input, so each side
                    // compares the digit it displays; an empty selected cell (0) highlights
                    // nothing because of the selectedValue > 0 check.
                    int selectedValue = selectedCell.isEditable() ? selectedCell.getInputValue() : selectedCell.getValue();
                    int cellValue = cell.isEditable() ? cell.getInputValue() : cell.getValue();
                    if ((selectedValue == cellValue) && (selectedCell != cell) && selectedValue > 0) {
                        canvas.drawRect(rect, boardSelectedCellNumberHeighlightPaint);
                    }
                }

                // A fixed value wins over input. The y coordinate adds half the text width as an
                // approximation of half the text height, to roughly center the digit.
                if (drawValue > 0) {
                    float textWidth = predefinedCellTextPaint.measureText(String.valueOf(drawValue));
                    canvas.drawText(String.valueOf(drawValue), rect.centerX() - textWidth / 2, rect.centerY() + textWidth / 2, predefinedCellTextPaint);
                } else if (inputValue > 0) {
                    float textWidth = inputCellTextPaint.measureText(String.valueOf(inputValue));
                    // Input is checked against the solution at draw time, so a wrong entry shows
                    // at once in the wrong-text color.
                    if (cell.getCorrectValue() == inputValue) {
                        canvas.drawText(String.valueOf(inputValue), rect.centerX() - textWidth / 2, rect.centerY() + textWidth / 2, inputCellTextPaint);
                    } else {
                        canvas.drawText(String.valueOf(inputValue), rect.centerX() - textWidth / 2, rect.centerY() + textWidth / 2, inputCellWrongTextPaint);
                    }
                }
                // Pencil marks are drawn for each cell, each digit centered in the sub-rectangle
                // stored when it was entered.
                final HashMap<Integer, RectF> pencilInputs = cell.getPencilInputs();
                for (final Integer key : pencilInputs.keySet()) {
                    final RectF pencilRectF = pencilInputs.get(key);
                    float textWidth = inputCellPencilTextPaint.measureText(String.valueOf(drawValue));
                    canvas.drawText(String.valueOf(key), pencilRectF.centerX() - textWidth / 2, pencilRectF.centerY() + textWidth / 2, inputCellPencilTextPaint);
                }
            }

        } catch (Exception e) {
            // Any exception while drawing is printed, and the rest of the frame is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Selects the first cell whose rectangle contains the touch point, plays the click sound and
     * returns true; a point outside every cell leaves the selection unchanged and returns false.
     * Needs the rectangles from updateBoardRect.
     */
    public boolean clicked(float x, float y) {
        for (int i = 0; i < cells.size(); i++) {
            final Cell cell = cells.get(i);
            if (cell.getRectF().contains(x, y)) {
                selectedCell = cell;
                GameSound.getInstance().playOnClickSound();
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the character at row * 9 + column, so row 1, column 2 reads index 11; '0' becomes an
     * empty string to mark a blank, and any other character comes back as a one-character string.
     */
    private String getLevelCellText(final String string, int row, int column) {
        char c = string.charAt(row * BOARD_SIZE + column);
        if (c == '0') {
            return "";
        }
        return "" + c;
    }

    /**
     * mode true enters a pencil mark and false a normal digit; only an editable, non-hint selected
     * cell changes, otherwise true is returned. A pencil entry adds the mark, clears the input and
     * returns true. A normal entry clears pencil marks; entering the digit already there clears it
     * and returns true, while a new digit is stored, pushed for undo and checked against the
     * solution. With solution 4, entering 7 returns false and entering 7 again clears the cell and
     * returns true.
     */
    boolean setValue(int value, boolean mode) {
        boolean correct = true;
        if (selectedCell != null && selectedCell.isEditable() && !selectedCell.isFillByHint()) {
            if (selectedCell != null) {
                if (mode) {
                    /* Pencil Mode is selected */
                    selectedCell.setPencilInputs(value);
                    selectedCell.setInputValue(0);
                    return true;
                } else {
                    selectedCell.removePencilInputs();
                    if (selectedCell.getInputValue() == value) {
                        selectedCell.setInputValue(0);
                        return true;
                    } else {
                        selectedCell.setInputValue(value);
                        // A cell gets a new entry each time a different digit goes in, so 5 then 7
                        // lists it twice; undo then sets it to 0 instead of restoring 5.
                        fillCellsForUndo.add(selectedCell);

                    }
                }
            }
            correct = selectedCell.getInputValue() == selectedCell.getCorrectValue();
        }
        return correct;
    }

    /**
     * Clears the selection and every cell's input, pencil marks and hint flag. Fixed values stay.
     */
    public void restart() {
        selectedCell = null;
        for (int i = 0; i < cells.size(); i++) {
            final Cell cell = cells.get(i);
            cell.setInputValue(0);
            cell.removePencilInputs();
            // Clearing the hint flag lets setValue and eraseValueFromSelectedCell change formerly
            // hinted cells again.
            cell.setFillByHint(false);
        }
    }

    /**
     * Counts cells showing the value: fixed cells holding it plus any cell whose input equals it.
     * For 0 this counts every cell with no input, fixed ones included, because a fixed cell's
     * input stays 0.
     */
    public int getCount(int value) {
        int count = 0;
        for (int i = 0; i < cells.size(); i++) {
            final Cell cell = cells.get(i);
            if ((!cell.isEditable() && cell.getValue() == value) || cell.getInputValue() == value) {
                count++;
            }
        }
        return count;
    }

    /**
     * Hinted cells are skipped. List.remove(Object) drops only the cell's earliest undo entry;
     * later entries for the same cell stay on the list.
     */
    public void eraseValueFromSelectedCell() {
        if (selectedCell != null && !selectedCell.isFillByHint()) {
            selectedCell.setInputValue(0);
            selectedCell.removePencilInputs();
            fillCellsForUndo.remove(selectedCell);
        }

    }

    /**
     * The hint flag makes setValue and eraseValueFromSelectedCell ignore this cell from now on.
     * All its undo entries are dropped so undo does not clear it. Returns false when nothing was
     * filled.
     */
    public boolean fillValue() {
        if (selectedCell != null && selectedCell.isEditable() && !selectedCell.isFillByHint()) {
            selectedCell.setInputValue(selectedCell.getCorrectValue());
            selectedCell.removePencilInputs();
            selectedCell.setFillByHint(true);
            fillCellsForUndo.removeAll(Collections.singleton(selectedCell));
            return true;
        }
        return false;
    }

    /**
     * Pops the newest entry and sets that cell's input to 0, without restoring an earlier digit or
     * pencil marks; an empty list does nothing.
     */
    public void undo() {
        if (fillCellsForUndo.size()>0){
            fillCellsForUndo.remove(fillCellsForUndo.size()-1).setInputValue(0);
        }
    }

    /**
     * Inner class, so each Cell belongs to a Board instance. value holds a fixed puzzle digit (0
     * for editable cells), inputValue the player's digit and correctValue the solution digit;
     * drawValues shows value when it is above 0 and the input otherwise.
     */
    public class Cell {
        RectF rectF;
        int row;
        int column;
        int boxNumber;

        boolean isEditable;
        boolean isFillByHint;
        int value;
        int correctValue;
        int inputValue;

        /**
         * Maps each pencil digit to its sub-rectangle inside the cell; adding the same digit again
         * just replaces its rectangle.
         */
        HashMap<Integer, RectF> pencilInputs = new HashMap<>();


        public boolean isFillByHint() {
            return isFillByHint;
        }

        public void setFillByHint(boolean fillByHint) {
            isFillByHint = fillByHint;
        }

        public int getBoxNumber() {
            return boxNumber;
        }

        public void setBoxNumber(int boxNumber) {
            this.boxNumber = boxNumber;
        }

        public int getInputValue() {
            return inputValue;
        }

        public void setInputValue(int inputValue) {
            this.inputValue = inputValue;
        }

        public int getCorrectValue() {
            return correctValue;
        }

        public void setCorrectValue(int correctValue) {
            this.correctValue = correctValue;
        }

        public RectF getRectF() {
            return rectF;
        }

        public void setRectF(RectF rectF) {
            this.rectF = rectF;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getColumn() {
            return column;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public boolean isEditable() {
            return isEditable;
        }

        public void setEditable(boolean editable) {
            isEditable = editable;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        /**
         * Recreates the map if the field is null, so callers always get a map to iterate.
         */
        public HashMap<Integer, RectF> getPencilInputs() {
            if (pencilInputs == null) {
                pencilInputs = new HashMap<>();
            }
            return pencilInputs;
        }

        public void removePencilInputs() {
            if (pencilInputs != null) {
                pencilInputs.clear();
            }
        }

        /* It will fill the inputs data in the pencil input format.
        It will just keep adding the input to it and create a HashMap of pencilInputs, so that cell can draw it later */
        public void setPencilInputs(int digit) {
            // Needs rectF from updateBoardRect. The cell is split into a 3x3 grid: digit 5 maps to
            // column 1, row 1, so a 90-pixel cell at left and top 0 puts its mark in 30..60 on
            // both axes. The rectangle is computed now and is not rebuilt by a later
            // updateBoardRect.
            float boxSize = rectF.width() / 3;
            if (pencilInputs == null) {
                pencilInputs = new HashMap<>();
            }
            pencilInputs.put(digit, new RectF(
                    rectF.left + getColumn(digit) * boxSize,
                    rectF.top + getRow(digit) * boxSize,
                    rectF.left + getColumn(digit) * boxSize + boxSize,
                    rectF.top + getRow(digit) * boxSize + boxSize));

        }

        /**
         * For 1-9 this equals (digit - 1) % 3. Any other value maps to 0.
         */
        private int getColumn(int digit) {
            switch (digit) {
                case 1:
                    return 0;
                case 2:
                    return 1;
                case 3:
                    return 2;
                case 4:
                    return 0;
                case 5:
                    return 1;
                case 6:
                    return 2;
                case 7:
                    return 0;
                case 8:
                    return 1;
                case 9:
                    return 2;
            }
            return 0;
        }

        /**
         * For 1-9 this equals (digit - 1) / 3. Any other value maps to 0.
         */
        private int getRow(int digit) {
            switch (digit) {
                case 1:
                    return 0;
                case 2:
                    return 0;
                case 3:
                    return 0;
                case 4:
                    return 1;
                case 5:
                    return 1;
                case 6:
                    return 1;
                case 7:
                    return 2;
                case 8:
                    return 2;
                case 9:
                    return 2;
            }
            return 0;
        }
    }

}
