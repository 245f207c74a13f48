package com.e4a.runtime.components.impl;

import com.e4a.runtime.components.Component;
import com.e4a.runtime.components.ComponentContainer;

/** Stand-in for E4A's runtime, which the component is built against. */
public abstract class ComponentImpl implements Component {
	public ComponentImpl(ComponentContainer container) {
	}
}
