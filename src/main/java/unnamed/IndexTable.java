/*
 * Holds one package-visible table of three rows, each of three integers.
 */
package unnamed;

public final class IndexTable
{
	//三组整型索引数据
	int[][] table=
	{
	{
		1,
			600,
			1
	},
	{
		2,
			11,
			5
	},
		{
			3,
			601,
			20
		}
	};
}
