// Stand-in for a camera tracking server (a device that cannot be had here).
// Run: java stubs/TrackingServer.java PORT SCRIPT
// Listens on 127.0.0.1:PORT and plays SCRIPT to each client that connects, one BinSocket message an event:
//   create ID X Y RX RY RW RH [OX OY ...] | move ID X Y RX RY RW RH [OX OY ...] | destroy ID | wait MS | # comment
// Coordinates are 0..1. After the script the connection stays open until the client leaves.

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class TrackingServer{
	
	public static void main(String[] args) throws IOException{
		int port = Integer.parseInt(args[0]);
		List<String> script = Files.readAllLines(Paths.get(args[1]));
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("TrackingServer listening on 127.0.0.1:" + port);
		while (true){
			Socket client = server.accept();
			new Thread(() -> play(client, script)).start();
		}
	}
	
	private static void play(Socket client, List<String> script){
		System.out.println("TrackingServer: client " + client.getRemoteSocketAddress());
		try (Socket c = client){
			DataOutputStream out = new DataOutputStream(c.getOutputStream());
			for (String line : script){
				String[] parts = line.trim().split("\\s+");
				if (parts[0].isEmpty() || parts[0].startsWith("#")) continue;
				if (parts[0].equals("wait")){
					Thread.sleep(Long.parseLong(parts[1]));
					continue;
				}
				out.write(message(parts));
				out.flush();
			}
			while (c.getInputStream().read() != -1){} //keep open until the client leaves
		}
		catch (IOException | InterruptedException e){}
		System.out.println("TrackingServer: client left");
	}
	
	// short -1000, byte command, int id, [6 floats + outline floats], short -2001
	private static byte[] message(String[] parts) throws IOException{
		int command = switch (parts[0]){
			case "create" -> 0;
			case "move" -> 1;
			case "destroy" -> 2;
			default -> throw new IOException("unknown event " + parts[0]);
		};
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream msg = new DataOutputStream(bytes);
		msg.writeShort(-1000);
		msg.writeByte(command);
		msg.writeInt(Integer.parseInt(parts[1]));
		if (command != 2) for (int i = 2; i < parts.length; i++) msg.writeFloat(Float.parseFloat(parts[i]));
		msg.writeShort(-2001);
		return bytes.toByteArray();
	}
}
