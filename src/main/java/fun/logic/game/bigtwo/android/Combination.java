package fun.logic.game.bigtwo.android;

/**
 * Walks the r-element subsets of 0..n-1 in lexicographic order; r greater than n gives none.
 */
public class Combination{
	private final int n;
	private final int[] a;
	private boolean more;
	public Combination(int n, int r){
		this.n = n;
		a = new int[r];
		for(int i=0;i<r;i++)
			a[i] = i;
		more = r<=n;
	}
	public boolean hasMore(){
		return more;
	}
	public int[] getNext(){
		int[] next = a.clone();
		// Advance the rightmost index that can still grow and reset the ones after it.
		int i = a.length-1;
		while(i>=0 && a[i]==n-a.length+i)
			i--;
		if(i<0)
			more = false;
		else{
			a[i]++;
			for(int j=i+1;j<a.length;j++)
				a[j] = a[j-1]+1;
		}
		return next;
	}
}
