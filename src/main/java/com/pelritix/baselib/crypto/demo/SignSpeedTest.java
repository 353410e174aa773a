/*
 * Measures wall-clock time for two batches of concurrent work: ten SignThread runs, then ten
 * VerifyThread runs, each given the same fixed Base64 string. Each batch starts every thread and
 * then joins every one before reading the clock. It reports the total time, that total divided by
 * the thread count, and an hourly rate derived from the divided figure. The second batch reuses
 * the same array slots and starts only after every first-batch thread has been joined.
 */
package com.pelritix.baselib.crypto.demo;

public class SignSpeedTest {
	public static void main(String[] args) throws InterruptedException{
		long starttime = System.currentTimeMillis();
		// acount is both the number of threads started and the divisor for the per-run and hourly
		// figures.
		int acount = 10;
		Thread[] threads = new Thread[acount];
		for(int i = 0;i<acount;i++){
			threads[i] = new Thread(new SignThread());
			threads[i].start();
		}
		// Joining every thread makes endtime cover the slowest one; without the joins the timing
		// could stop while signing is still running.
		for(Thread thread : threads){
			thread.join();
		}
		long endtime = System.currentTimeMillis();
		System.out.println("sign cycle times:"+acount);
		System.out.println("total time(ms):"+(endtime-starttime));
		// Because the threads run at once, this is elapsed time divided by the count, not the
		// length of one run: a total of 2000 ms prints 200.0.
		System.out.println("single time(ms):"+(float)(endtime-starttime)/(float)(acount));
		// Divides 3,600,000 ms by the per-run figure, so 200.0 ms gives 18000.0; a total of 0 ms
		// gives Infinity, because the divisor is a float.
		System.out.println("times per hour:"+(60*60*1000)/((float)(endtime-starttime)/(float)(acount)));
		
		
		System.out.println("\n----------------\n");
		// The clock is reset so that the verify batch is timed apart from the sign batch.
		starttime = System.currentTimeMillis();
		for(int i = 0;i<acount;i++){
			threads[i] = new Thread(new VerifyThread("MIAGCSqGSIb3DQEHAqCAMIACAQExCzAJBgUrDgMCGgUAMIAGCSqGSIb3DQEHAaCAJIAECM7SsK7E46OhAAAAAAAAoIAwggMlMIICDaADAgECAgEwMA0GCSqGSIb3DQEBBQUAMC0xCzAJBgNVBAYTAkNOMQ0wCwYDVQQLDARDTkNCMQ8wDQYDVQQDDAZTRVJWRVIwHhcNMTAwNTA3MTAzNzEzWhcNNDAwNDI5MTAzNzE0WjAtMQswCQYDVQQGEwJDTjENMAsGA1UECwwEQ05DQjEPMA0GA1UEAwwGU0VSVkVSMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsq6pRT4xSXWNHSkWqBYnWk5sERbYPW12fNOpFb+M9gBNVOMjzRBD8uV0Tb5gPtZLwpEM74az4BP8A/E2vF+wuWWIfiuh/Dh51xBfiXeuM6mwO4HDU1pVrkqUjzM8ry/sqTNIzn/rAbazoyU5gJ6MELDAKHWWhZ5F7uKvNKBrEelwm3NTCHq8gS85EFEOutTI6qGlzXeaMwQVJepUTArzc/sxufMlMhQWQQDAOTja8Bi9SEm2D+u+rb1qIERICrsUpAS0RcjR+NI/pk2//v+G/cFN5wBMJVr5p5vMZOv/pG2yhYNJ2YcyxAI93IWr3dEJKYORQo0j8v2nuCUglcyMpQIDAQABo1AwTjAdBgNVHQ4EFgQUOv0BCLd3SAxtraU5S2lTzUcdO+EwHwYDVR0jBBgwFoAUOv0BCLd3SAxtraU5S2lTzUcdO+EwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQUFAAOCAQEAGpyBe4+hwjxvWaQe64VodIGx6v140TkavREAHHCLVQyaipnS2MswgS/svNEB4ZycyJDn75yY19ryUe+nzy/eSMOwu+SDNjY1l6TEMAbxCaO2G8SUsYrQFFasHBrvsZt2J4nJ0L6WqqCVUDojHUN/R0cIbgArcMLdn2HwrGqOtw1k7gQpiY1vK1iPxdabPN+7D+ZU+oSSCkAhWb9DQ7teEzuVibwZ9kKkY3BDjiOZp5rtA1bG9ohSl9+pYLqymrPlJbC1w4aRJROk4nVgLZAeqGx5AkwyYWk1j37E4I9zv1CMrT6ph/rOR8mZbp16z7LLRXi5+0IixpQs8AQ7K0IyjQAAMYIBuDCCAbQCAQEwMjAtMQswCQYDVQQGEwJDTjENMAsGA1UECwwEQ05DQjEPMA0GA1UEAwwGU0VSVkVSAgEwMAkGBSsOAwIaBQCgXTAYBgkqhkiG9w0BCQMxCwYJKoZIhvcNAQcBMBwGCSqGSIb3DQEJBTEPFw0xMjAyMjQwODU3NDBaMCMGCSqGSIb3DQEJBDEWBBTAZ/gnbqV+sJjYTG7mq0dsgj6vKTANBgkqhkiG9w0BAQEFAASCAQCWPK7rSmdZvdWnF9YyqlZBg9xD7wMgLAQ61ATX+4Mwg0av+B9YgRVhkaLpnJa9mUte8B8kDRajPw5U0aLN3lNLBuKZdqcv7qLdupNhHm5/Bdgdwl6Vk9VQCYLhOZIThfGMGQJLu+D3vLFPmLrQ4nPxK+t0hJg8CIucZ93j38a+7oDayuWUXcO76hU03aVdHDvKR3AWaKqCtGFEk/aogtH/MTSuaMJYP0V1p8EdHqrZzLLH9H2NaB0pdhwuofGRW2U8Vi/UrBlS5v9Xozn6cgEkhlTcYCpAug6lUfKa+A7xtWiFzF0Sj9FU7Xbs4OwOS/4xMJNcxQmGasASSIj3F5dmAAAAAAAA"));
			threads[i].start();
		}
		for(Thread thread : threads){
			thread.join();
		}
		endtime = System.currentTimeMillis();
		System.out.println("verify cycle times:"+acount);
		System.out.println("total time(ms):"+(endtime-starttime));
		System.out.println("single time(ms):"+(float)(endtime-starttime)/(float)(acount));
		System.out.println("times per hour:"+(60*60*1000)/((float)(endtime-starttime)/(float)(acount)));
	}

}
