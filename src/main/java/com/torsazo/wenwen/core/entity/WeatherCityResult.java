/*
 * Holds result strings and a status; size starts at -1, separate from the list length.
 */
package com.torsazo.wenwen.core.entity;

import java.util.ArrayList;
import java.util.List;

public class WeatherCityResult {

    public List<String> result = new ArrayList<String>();

    public String status = "";

    // 结果条数
    public int size = -1;

}
