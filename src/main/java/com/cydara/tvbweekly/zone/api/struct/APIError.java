/*
 * Declares no fields or methods.
 */
package com.cydara.tvbweekly.zone.api.struct;

public class APIError {
}
