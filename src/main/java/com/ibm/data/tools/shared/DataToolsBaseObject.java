package com.ibm.data.tools.shared;

import java.io.Serializable;

/**
 * Base class of the domain beans exchanged with the browser pages.
 */
public class DataToolsBaseObject implements Serializable {

	private static final long serialVersionUID = 2093483421655826104L;

}
