/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.velrilio.dnewiztraffic;

public class To_Collect_Details_Import {

}
