/*
 * Logs its argument at debug level under the tag "AAAAA" through an if-else chain over twenty-one
 * int constants. Each constant DEFn holds the value n, from 0 to 20. Every branch, including the
 * final else, emits the same "v=" message. The logged output is therefore identical for any input,
 * and only the branch that is taken differs.
 */
package jp.jalravan.moealarm;

import android.util.Log;

public class LintCheckStyle
{
    /**
     * The hexadecimal literals are just 0 to 20; for example 0x0000000a is 10 and 0x00000014 is
     * 20.
     */
    final int DEF0  = 0x00000000;
    
    final int DEF1  = 0x00000001;
    
    final int DEF2  = 0x00000002;
    
    final int DEF3  = 0x00000003;
    
    final int DEF4  = 0x00000004;
    
    final int DEF5  = 0x00000005;
    
    final int DEF6  = 0x00000006;
    
    final int DEF7  = 0x00000007;
    
    final int DEF8  = 0x00000008;
    
    final int DEF9  = 0x00000009;
    
    final int DEF10 = 0x0000000a;
    
    final int DEF11 = 0x0000000b;
    
    final int DEF12 = 0x0000000c;
    
    final int DEF13 = 0x0000000d;
    
    final int DEF14 = 0x0000000e;
    
    final int DEF15 = 0x0000000f;
    
    final int DEF16 = 0x00000010;
    
    final int DEF17 = 0x00000011;
    
    final int DEF18 = 0x00000012;
    
    final int DEF19 = 0x00000013;
    
    final int DEF20 = 0x00000014;
    
    /**
     * Comparisons run from DEF0 upward and stop at the first match. A value outside 0 to 20, such
     * as -1 or 25, reaches the else branch. That branch logs the same line, so for instance
     * test(25) writes "v=25".
     */
    public void test(int v) {
        if ( v == DEF0 ) {
            Log.d( "AAAAA", "v=" + v );
            
        } else if ( v == DEF1 ) {
            Log.d( "AAAAA", "v=" + v );
            
        } else if ( v == DEF2 ) {
            Log.d( "AAAAA", "v=" + v );
            
        } else if ( v == DEF3 ) {
            Log.d( "AAAAA", "v=" + v );
            
        } else if ( v == DEF4 ) {
            Log.d( "AAAAA", "v=" + v );
            
        } else if ( v == DEF5 ) {
            Log.d( "AAAAA", "v=" + v );
            
        } else if ( v == DEF6 ) {
            Log.d( "AAAAA", "v=" + v );
            
        } else if ( v == DEF7 ) {
            Log.d( "AAAAA", "v=" + v );
            
        } else if ( v == DEF8 ) {
            Log.d( "AAAAA", "v=" + v );
            
        } else if ( v == DEF9 ) {
            Log.d( "AAAAA", "v=" + v );
            
        } else if ( v == DEF10 ) {
            Log.d( "AAAAA", "v=" + v );
            
        } else if ( v == DEF11 ) {
            Log.d( "AAAAA", "v=" + v );
            
        } else if ( v == DEF12 ) {
            Log.d( "AAAAA", "v=" + v );			
		
        } else if ( v == DEF13 ) {
            Log.d( "AAAAA", "v=" + v );		
            
        } else if ( v == DEF14 ) {
            Log.d( "AAAAA", "v=" + v );		
            
        } else if ( v == DEF15 ) {
            Log.d( "AAAAA", "v=" + v );		
            
        } else if ( v == DEF16 ) {
            Log.d( "AAAAA", "v=" + v );		
            
        } else if ( v == DEF17 ) {
            Log.d( "AAAAA", "v=" + v );		
            
        } else if ( v == DEF18 ) {
            Log.d( "AAAAA", "v=" + v );		
            
        } else if ( v == DEF19 ) {
            Log.d( "AAAAA", "v=" + v );		
            
        } else if ( v == DEF20 ) {
            Log.d( "AAAAA", "v=" + v );		
	
        } else {
            Log.d( "AAAAA", "v=" + v );
            
        }
    }
}
