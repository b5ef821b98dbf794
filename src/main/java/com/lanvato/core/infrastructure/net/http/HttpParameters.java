/*
 * Ordered list of name/value pairs used for both query parameters and headers by the request
 * classes. add drops pairs whose name or value is empty or null, so callers can pass optional
 * values without checks; duplicates are kept in insertion order. Lookups by name scan the list and
 * take the first match, while index lookups return a placeholder when out of range.
 */
package com.lanvato.core.infrastructure.net.http;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpParameters
{
    private List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
    
    public void add(String field, String value)
    {
        // Empty means "" or null per TextUtils.isEmpty, so add("q", "") stores nothing.
        if (!TextUtils.isEmpty(field) && !TextUtils.isEmpty(value))
        {
            params.add(new BasicNameValuePair(field, value));
        }
    }
    
    public boolean isEmpty()
    {
    	return this.size() < 1;
    }
    
    public void add(String field, int value)
    {
        this.add(field, String.valueOf(value));
    }
    
    public void add(String field, long value)
    {
        this.add(field, String.valueOf(value));
    }
    
    public void addAll(HttpParameters httpParameters)
    {
        // Goes through add, so the same empty-entry filtering applies.
        for (int i = 0; i < httpParameters.size(); i++)
        {
            add(httpParameters.getKey(i), httpParameters.getValue(i));
        }
    }
    
    public void remove(String field)
    {
        if (!TextUtils.isEmpty(field))
        {
            int count = params.size();
            for (int i = 0; i < count; i++)
            {
                BasicNameValuePair param = params.get(i);
                if (param.getName().equals(field))
                {
                    // Only the first pair with that name is removed; the break also avoids
                    // indexing past the shortened list.
                    params.remove(i);
                    break;
                }
            }
        }
    }
    
    public boolean isContainKey(String key)
    {
        boolean result = false;
        if (!TextUtils.isEmpty(key))
        {
            for (BasicNameValuePair param : params)
            {
                if (param.getName().equals(key))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    
    public String getKey(int index)
    {
        // Out of range gives "", whereas getValue(int) gives null.
        return index >= 0 && index < params.size() ? params.get(index).getName()
                                                   : "";
    }
    
    public String getValue(String field)
    {
        String value = null;
        if (!TextUtils.isEmpty(field))
        {
            int count = params.size();
            for (int i = 0; i < count; i++)
            {
                BasicNameValuePair param = params.get(i);
                if (param.getName().equals(field))
                {
                    value = param.getValue();
                    break;
                }
            }
        }
        return value;
    }
    
    public String getValue(int index)
    {
        return index >= 0 && index < params.size() ? params.get(index)
                                                                 .getValue()
                                                   : null;
    }
    
    public List<BasicNameValuePair> value()
    {
        // Returns the live list, not a copy, so changes through it alter these parameters.
        return params;
    }
    
    public int size()
    {
        return params.size();
    }
    
    public void clear()
    {
        params.clear();
    }
}
