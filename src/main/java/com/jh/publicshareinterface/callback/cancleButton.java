package com.jh.publicshareinterface.callback;

/** The cancel button of the share panel, which the share component calls back. */
public interface cancleButton {
}
