/*
 * Declares a class with no fields or methods.
 */
package com.briralix.ddcharactersheet;

public class RollModWithTags
{
}
