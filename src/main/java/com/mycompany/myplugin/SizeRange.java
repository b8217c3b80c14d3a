/*
 * Plain holder for an array of double sizes, with no checks on its contents.
 */
package com.mycompany.myplugin;

class SizeRange
{
	public double[] sizes;
};
