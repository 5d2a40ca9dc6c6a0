/*
 * Declares an empty class with no fields, methods or logic.
 */
package com.velrilio.dnewiztraffic;

public class Backlogs_Details_Import {
}
