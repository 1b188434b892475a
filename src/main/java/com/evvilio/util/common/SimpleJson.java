/*
 * Declares an empty serializable type with no fields or methods.
 */
package com.evvilio.util.common;

import java.io.Serializable;

public class SimpleJson implements Serializable {

}
