/*
 * Adds nothing to EngineActive and only gives the engine activity another class name.
 */
package com.engine;

public class GooglePayActive extends EngineActive
{
}
