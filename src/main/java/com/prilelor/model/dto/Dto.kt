/*
 * Empty open base class that model DTOs such as CityDto extend.
 */
package com.prilelor.model.dto

open class Dto
