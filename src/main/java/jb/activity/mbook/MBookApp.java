/*
 * StartActivity subclass that adds no behaviour of its own.
 */
package jb.activity.mbook;

import com.burn.book.StartActivity;

public class MBookApp extends StartActivity {

}
