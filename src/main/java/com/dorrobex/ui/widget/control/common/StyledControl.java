package com.dorrobex.ui.widget.control.common;

/**
 * A control drawn by a drawable of its own.
 */
public interface StyledControl {
}
