/* Stand-in for E4A's runtime, which the component is built against. */
package com.e4a.runtime.components.impl;

import com.e4a.runtime.components.Component;
import com.e4a.runtime.components.ComponentContainer;

public abstract class ComponentImpl implements Component {
	public ComponentImpl(ComponentContainer container) {
	}
}
