package com.valbeza.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

/**
 * Lays out a container in rows with a GridBagLayout. Components go left to right in the current
 * row until the row is ended; the next component then starts a new row.
 *
 * add(Component) and endRow(Component) use this control's own constraints, the object that
 * getConstraints() returns, so a caller's changes to that object apply to them. Constraints
 * passed in are copied and never changed.
 */
public class GridBagControl {

    private Container container;
    private GridBagLayout layout;
    private GridBagConstraints constraints;
    /** The last component of the current row, or null when no row is open. */
    private Component lastInRow;

    /**
     * A new object each call: anchored west, no fill, no weight, a small inset.
     */
    public static GridBagConstraints getDefaultConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        return c;
    }

    /**
     * Makes the constraints fill their cell across and take spare width; returns the same object.
     */
    public static GridBagConstraints fillHorizontalConstraints(GridBagConstraints c) {
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        return c;
    }

    public GridBagConstraints getConstraints() {
        return constraints;
    }

    public void add(Component component) {
        add(constraints, component);
    }

    public void add(GridBagConstraints c, Component component) {
        place((GridBagConstraints) c.clone(), component);
        lastInRow = component;
    }

    /**
     * Adds the component as the last one in the current row.
     */
    public void endRow(Component component) {
        endRow(constraints, component);
    }

    public void endRow(GridBagConstraints c, Component component) {
        GridBagConstraints rowEnd = (GridBagConstraints) c.clone();
        rowEnd.gridwidth = GridBagConstraints.REMAINDER;
        place(rowEnd, component);
        lastInRow = null;
    }

    /**
     * Ends the current row by stretching its last component to the end of the row. Does nothing
     * when no row is open.
     */
    public void endRow() {
        if (lastInRow != null) {
            GridBagConstraints c = layout.getConstraints(lastInRow);
            c.gridwidth = GridBagConstraints.REMAINDER;
            layout.setConstraints(lastInRow, c);
            lastInRow = null;
        }
    }

    /**
     * Puts the component alone on a row of its own, centered across the full width.
     */
    public void addCentered(Component component) {
        endRow();
        GridBagConstraints c = getDefaultConstraints();
        c.anchor = GridBagConstraints.CENTER;
        endRow(c, component);
    }

    /**
     * Ends any open row, then adds a row that is only a margin high.
     */
    public void addVerticalSpace() {
        endRow();
        endRow(getDefaultConstraints(),
            Box.createVerticalStrut(UiLayoutUtilities.getDefaultMargin()));
    }

    /**
     * Adds a margin-wide gap to the current row.
     */
    public void addHorizontalSpace() {
        add(getDefaultConstraints(),
            Box.createHorizontalStrut(UiLayoutUtilities.getDefaultMargin()));
    }

    /**
     * Adds an empty, margin-sized cell to the current row.
     */
    public void addBlankCell() {
        add(getDefaultConstraints(), createBlank());
    }

    /**
     * Ends any open row, then adds an empty, margin-sized row.
     */
    public void addBlankRow() {
        endRow();
        endRow(getDefaultConstraints(), createBlank());
    }

    private Component createBlank() {
        int margin = UiLayoutUtilities.getDefaultMargin();
        return Box.createRigidArea(new java.awt.Dimension(margin, margin));
    }

    private void place(GridBagConstraints c, Component component) {
        layout.setConstraints(component, c);
        container.add(component);
    }

    /**
     * Gives the container a new GridBagLayout, replacing any layout it had.
     */
    public GridBagControl(Container container) {
        this.container = container;
        layout = new GridBagLayout();
        container.setLayout(layout);
        constraints = getDefaultConstraints();
        lastInRow = null;
    }
}
