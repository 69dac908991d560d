/*
 * Thread that runs one external program with exactly two arguments, prints each line of its
 * standard output to System.out and waits for it to exit. Any failure is rethrown as a
 * RuntimeException on this thread. The process is destroyed afterwards in every case.
 */
package jp.co.welrirel.android.dlna.dms;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/*----------
 *
 * ExecuteUnixクラス
 *
 * 手順
 * 	 1.Processクラスを扱う
 */

class ExecuteUnix extends Thread {
	String command;
	String argument1;
	String argument2;

	public ExecuteUnix(String name, String command, String argument1, String argument2){
		super(name);
		this.command = command;
		this.argument1 = argument1;
		this.argument2 = argument2;
	}

	/**
	* run
	*/
	public void run(){

		Process process = null;
		try {
			ProcessBuilder pb = new ProcessBuilder(command, argument1, argument2);
			process = pb.start();

			InputStream is = process.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				System.out.println("ExecuteLinux:" + line);
			}
			process.waitFor();

		}catch(Exception e){
			throw new RuntimeException(e.getMessage());
		}finally{
			if (process != null) process.destroy();
		}

	}

}
